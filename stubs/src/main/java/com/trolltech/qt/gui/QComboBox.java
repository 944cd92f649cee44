// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QComboBox): items with text, icon and data; setCurrentIndex emits currentIndexChanged; the first item added becomes current.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QComboBox extends QWidget {
	public enum SizeAdjustPolicy { AdjustToContents }

	public final QSignalEmitter.Signal1<Integer> activated = new QSignalEmitter.Signal1<Integer>();
	public final QSignalEmitter.Signal1<Integer> currentIndexChanged = new QSignalEmitter.Signal1<Integer>();
	private final List<String> texts = new ArrayList<String>();
	private final List<Object> data = new ArrayList<Object>();
	private int current = -1;

	public void addItem(String text) { addItem(text, null); }
	/**
	 * The icon is dropped here, while Qt shows it beside the text.
	 */
	public void addItem(QIcon icon, String text, Object d) { addItem(text, d); }

	public void addItem(String text, Object d) {
		texts.add(text);
		data.add(d);
		if (current < 0) setCurrentIndex(0);
	}

	public void removeItem(int i) {
		texts.remove(i);
		data.remove(i);
		if (current >= texts.size() || i < current) setCurrentIndex(current - 1);
		else if (i == current) currentIndexChanged.emit(current);
	}

	public void clear() {
		texts.clear();
		data.clear();
		setCurrentIndex(-1);
	}

	public int count() { return texts.size(); }
	/**
	 * An index out of range throws here, while Qt returns an empty string.
	 */
	public String itemText(int i) { return texts.get(i); }
	public Object itemData(int i) { return itemData(i, Qt.ItemDataRole.UserRole); }
	/**
	 * Other roles, the icon's among them, give null here.
	 */
	public Object itemData(int i, int role) { return i < 0 || i >= count() ? null : role == Qt.ItemDataRole.UserRole ? data.get(i) : role == Qt.ItemDataRole.DisplayRole ? texts.get(i) : null; }
	public int currentIndex() { return current; }
	public String currentText() { return current < 0 ? "" : texts.get(current); }

	public void setCurrentIndex(int i) {
		if (i == current || i >= count()) return;
		current = i;
		currentIndexChanged.emit(i);
	}

	public void setIconSize(QSize s) {}
	public void setSizeAdjustPolicy(SizeAdjustPolicy p) {}
}
