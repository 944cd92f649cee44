package org.pelretra.labnote.qtclient.dbus;

import java.io.File;

import org.pelretra.labnote.qtclient.MainWindow;

/**
 * Object exported at path "/" by LabstoryDBUS.startServer, so these methods run when another
 * instance calls in.
 */
public class DBusImpl implements DBus {

	public boolean isRemote() {
		return false;
	}
	
	/** Other instances ask us to open a file. */
	public boolean openFile(String filename) {
		System.out.println("Via DBUS, asking to open " + filename);
		File f = new File(filename);
		// Hands the file to the main window; the call returns true without waiting for or checking
		// the result.
		MainWindow.getInstance().openGift(f);
	    return true;
	}

	/** Other instances check if this instances lives */
	public boolean checkExists() {
		// Any return proves the instance answers; connect calls this to detect whether a server is
		// running.
		System.out.println("arg");
	    return true;
	}

}
