/*
 * Declares the two D-Bus methods one running instance offers another: a liveness check and a
 * request to open a named file.
 */
package org.pelretra.labnote.qtclient.dbus;

import org.freedesktop.DBus.Description;
import org.freedesktop.dbus.DBusInterface;

public interface DBus extends DBusInterface {
	@Description("Check if the instance exists")
	public boolean checkExists();
	
	@Description("Tell running client to open a file whenever possible")
	public boolean openFile(String filename);
}
