// Stand-in for Qt Jambi 4 (com.trolltech.qt.QtProperty): a property of an object, as QObject.properties() lists it.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QtProperty {
	private final String name;
	private final boolean user;

	public QtProperty(String name, boolean user) { this.name = name; this.user = user; }
	public String name() { return name; }
	public boolean isUser() { return user; }
}
