// Stand-in for Qt Jambi 4 (com.trolltech.qt.QtStandIn): not Qt API: the "user" of the headless stand-in. Calls that wait for the user (QDialog.exec, QMessageBox, QInputDialog, QFileDialog, QMenu.exec/popup, QPrintDialog) ask the answerer; it never blocks, and the default one cancels. Shown windows are listed for scripts.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QtStandIn {

	/** Answers one modal call: kind is "exec", "critical", "information", "question", "getText", "getOpenFileName", "getExistingDirectory", "menu"; null means cancel. */
	public interface Answerer {
		Object answer(String kind, Object asker, Object... info);
	}

	public static volatile Answerer answerer = (kind, asker, info) -> null;

	/** Visible top-level widgets, oldest first. */
	public static final List<Object> windows = new java.util.concurrent.CopyOnWriteArrayList<Object>();

	public static Object ask(String kind, Object asker, Object... info) {
		System.out.println("[Qt stand-in] " + kind + " " + (asker == null ? "" : asker.getClass().getName() + " ") + Arrays.deepToString(info));
		return answerer.answer(kind, asker, info);
	}

	/** The first object of class c under root (depth first, root included) whose text() is text, or any if text is null. */
	public static <T> T find(QObject root, Class<T> c, String text) {
		if (c.isInstance(root)) {
			try {
				if (text == null || text.equals(root.getClass().getMethod("text").invoke(root))) return c.cast(root);
			} catch (ReflectiveOperationException e) {}
		}
		for (QObject o : root.children()) {
			T t = find(o, c, text);
			if (t != null) return t;
		}
		return null;
	}

	/** The user drags the selected items of one table onto another (as its last row). */
	public static boolean drop(QTableWidget from, QTableWidget to) {
		try {
			java.lang.reflect.Method m = QTableWidget.class.getDeclaredMethod("mimeData", List.class);
			java.lang.reflect.Method d = QTableWidget.class.getDeclaredMethod("dropMimeData", int.class, int.class, QMimeData.class, Qt.DropAction.class);
			m.setAccessible(true);
			d.setAccessible(true);
			return (Boolean) d.invoke(to, to.rowCount(), 0, m.invoke(from, from.selectedItems()), Qt.DropAction.CopyAction);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T findWindow(Class<T> c) {
		for (Object w : windows) if (c.isInstance(w)) return c.cast(w);
		return null;
	}
}
