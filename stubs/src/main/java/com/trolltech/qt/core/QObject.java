// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QObject): tr() returns its text; properties, parent/children, disposeLater.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QObject extends QSignalEmitter {
	private final Map<String, Object> props = new HashMap<String, Object>();
	private final List<QObject> children = new java.util.concurrent.CopyOnWriteArrayList<QObject>();
	private QObject parentObject;

	public QObject() {}

	public QObject(QObject parent) { setParentObject(parent); }

	protected void setParentObject(QObject p) {
		if (parentObject == p) return;
		if (parentObject != null) parentObject.children.remove(this);
		parentObject = p;
		if (p != null) p.children.add(this);
	}

	public QObject parent() { return parentObject; }
	public List<QObject> children() { return children; }
	public void setObjectName(String n) {}

	/** No translations are loaded: the source text is the text. */
	public String tr(String s) { return s; }

	public Object property(String name) { return props.get(name); }

	public boolean setProperty(String name, Object v) {
		props.put(name, v);
		return false;
	}

	public List<QtProperty> properties() {
		List<QtProperty> l = new ArrayList<QtProperty>();
		for (String n : props.keySet()) l.add(new QtProperty(n, false));
		return l;
	}

	/**
	 * Only detaches from the parent, at once; Jambi schedules deletion of the object and its
	 * children on the event loop.
	 */
	public void disposeLater() {
		setParentObject(null);
	}
}
