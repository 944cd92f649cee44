// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QLayout): keeps its items in order; its widgets become children of the widget it is set on.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QLayout extends QObject implements QLayoutItemInterface {
	protected final List<QLayoutItemInterface> items = new ArrayList<QLayoutItemInterface>();
	private QWidget owner;
	private QLayout outer;

	private static class WidgetItem implements QLayoutItemInterface {
		final QWidget w;
		WidgetItem(QWidget w) { this.w = w; }
		public QWidget widget() { return w; }
	}

	void setOwner(QWidget w) {
		owner = w;
		for (QLayoutItemInterface i : items) adopt(i);
	}

	QWidget owner() { return owner != null ? owner : outer != null ? outer.owner() : null; }

	private void adopt(QLayoutItemInterface i) {
		if (i instanceof QLayout) {
			((QLayout) i).outer = this;
			for (QLayoutItemInterface j : ((QLayout) i).items) ((QLayout) i).adopt(j);
		} else if (i.widget() != null && owner() != null) i.widget().setParent(owner());
	}

	protected void addItem(QLayoutItemInterface i) {
		items.add(i);
		adopt(i);
	}

	public QWidget widget() { return null; }
	public void addWidget(QWidget w) { addItem(new WidgetItem(w)); }
	public int count() { return items.size(); }
	public QLayoutItemInterface itemAt(int i) { return i >= 0 && i < items.size() ? items.get(i) : null; }
	public void removeItem(QLayoutItemInterface i) { items.remove(i); }

	public void removeWidget(QWidget w) {
		for (QLayoutItemInterface i : items)
			if (i.widget() == w) {
				items.remove(i);
				return;
			}
	}

	public void setMenuBar(QWidget w) { addItem(new WidgetItem(w)); }
	/**
	 * This and the next two setters ignore their values; Qt uses margins and spacing when placing
	 * items.
	 */
	public void setContentsMargins(int l, int t, int r, int b) {}
	public void setMargin(int m) {}
	public void setSpacing(int s) {}
}
