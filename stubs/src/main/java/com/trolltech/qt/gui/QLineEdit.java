// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QLineEdit): keeps its text; setText emits textChanged; "text" is its user property.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QLineEdit extends QWidget {
	public enum EchoMode { Normal, Password }

	public final QSignalEmitter.Signal0 returnPressed = new QSignalEmitter.Signal0();
	public final QSignalEmitter.Signal1<String> textChanged = new QSignalEmitter.Signal1<String>();
	public final QSignalEmitter.Signal1<String> textEdited = new QSignalEmitter.Signal1<String>();
	private String text = "";
	private boolean readOnly;
	private QValidator validator;

	public QLineEdit() {}
	public QLineEdit(String text) { this.text = text; }
	public String text() { return text; }

	public void setText(String t) {
		if (t == null) t = "";
		if (t.equals(text)) return;
		text = t;
		textChanged.emit(t);
	}

	/**
	 * Appends at the end; Qt inserts at the cursor, replacing any selection.
	 */
	public void insert(String s) { setText(text + s); }
	/**
	 * Ignores the mode, unlike Qt, which masks the shown text in Password mode.
	 */
	public void setEchoMode(EchoMode m) {}
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean b) { readOnly = b; }
	public QValidator validator() { return validator; }
	public void setValidator(QValidator v) { validator = v; }

	@Override public List<QtProperty> properties() { return Arrays.asList(new QtProperty("text", true)); }
	@Override public Object property(String name) { return name.equals("text") ? text : super.property(name); }

	@Override public boolean setProperty(String name, Object v) {
		if (!name.equals("text")) return super.setProperty(name, v);
		setText(String.valueOf(v));
		return true;
	}
}
