// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QMessageBox): message boxes answered by QtStandIn; with no answer, the escape button (Cancel, else No, else Ok).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QMessageBox extends QDialog {
	public enum StandardButton {
		Ok(0x400), Yes(0x4000), No(0x10000), Cancel(0x400000);

		private final int v;
		StandardButton(int v) { this.v = v; }
		public int value() { return v; }
	}

	public static class StandardButtons extends QFlags<StandardButton> {
		public StandardButtons(StandardButton... b) { super(b); }
		List<StandardButton> list() {
			List<StandardButton> l = new ArrayList<StandardButton>();
			for (StandardButton b : StandardButton.values()) if (isSet(b)) l.add(b);
			return l;
		}
	}

	private String text = "";
	private StandardButton[] buttons = { StandardButton.Ok };

	public void setText(String t) { text = t; }
	public String text() { return text; }
	public void setStandardButtons(StandardButton... b) { buttons = b; }
	/**
	 * Ignored here, unlike Qt, where Enter presses this button.
	 */
	public void setDefaultButton(StandardButton b) {}

	@Override public int exec() {
		return ask("exec", this, windowTitle(), text, buttons).value();
	}

	private static StandardButton ask(String kind, Object asker, String title, String text, StandardButton... b) {
		Object a = QtStandIn.ask(kind, asker, title, text, b);
		if (a instanceof StandardButton) return (StandardButton) a;
		List<StandardButton> l = Arrays.asList(b);
		return l.contains(StandardButton.Cancel) ? StandardButton.Cancel : l.contains(StandardButton.No) ? StandardButton.No : StandardButton.Ok;
	}

	public static StandardButton critical(QWidget p, String title, String text) { return ask("critical", p, title, text, StandardButton.Ok); }
	public static StandardButton information(QWidget p, String title, String text) { return ask("information", p, title, text, StandardButton.Ok); }
	public static StandardButton information(QWidget p, String title, String text, StandardButton... b) { return ask("information", p, title, text, b); }

	/**
	 * def is ignored here, unlike Qt, where it becomes the default button.
	 */
	public static StandardButton information(QWidget p, String title, String text, StandardButtons b, StandardButton def) {
		return ask("information", p, title, text, b.list().toArray(new StandardButton[0]));
	}

	public static StandardButton question(QWidget p, String title, String text, StandardButtons b) {
		return ask("question", p, title, text, b.list().toArray(new StandardButton[0]));
	}
}
