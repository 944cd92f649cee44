// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QWidget): keeps its state (parent, children, layout, visibility, enabled, titles, style sheet, size); close() calls closeEvent; showing or hiding sends show and hide events; nothing is drawn.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QWidget extends QObject implements QPaintDeviceInterface {
	public final QSignalEmitter.Signal1<QPoint> customContextMenuRequested = new QSignalEmitter.Signal1<QPoint>();
	private QLayout layout;
	private Boolean visible;
	private boolean enabled = true;
	private String windowTitle = "", styleSheet = "";
	private int w = 100, h = 30, minW, minH;
	private QFont font;

	public QWidget() {}
	public QWidget(QWidget parent) { setParent(parent); }

	public QWidget parentWidget() { return parent() instanceof QWidget ? (QWidget) parent() : null; }
	/**
	 * Unlike Qt, which hides a widget when its parent changes, this stub leaves the widget's
	 * visibility as it was.
	 */
	public void setParent(QWidget p) {
		setParentObject(p);
		if (p != null) QtStandIn.windows.remove(this);
	}

	@Override public void disposeLater() {
		hide();
		super.disposeLater();
	}
	public QLayout layout() { return layout; }

	public void setLayout(QLayout l) {
		layout = l;
		l.setOwner(this);
	}

	public void setVisible(boolean b) {
		boolean was = isVisible();
		visible = b;
		if (parentWidget() == null) {
			if (b && !QtStandIn.windows.contains(this)) QtStandIn.windows.add(this);
			if (!b && QtStandIn.windows.remove(this)) QApplication.windowClosed();
		}
		if (was != isVisible()) sendVisibility(b);
	}

	/** As Qt: a show or hide event to this widget and to each child that follows it. */
	private void sendVisibility(boolean shown) {
		if (shown) showEvent(new QShowEvent());
		else hideEvent(new QHideEvent());
		for (QObject o : children())
			if (o instanceof QWidget && !Boolean.FALSE.equals(((QWidget) o).visible)) ((QWidget) o).sendVisibility(shown);
	}

	public void show() { setVisible(true); }
	public void hide() { setVisible(false); }

	/** Shown, with its parents shown; a child not hidden follows its parent. */
	public boolean isVisible() {
		if (parentWidget() == null) return Boolean.TRUE.equals(visible);
		return !Boolean.FALSE.equals(visible) && parentWidget().isVisible();
	}

	public boolean close() {
		QCloseEvent e = new QCloseEvent();
		closeEvent(e);
		if (!e.isAccepted()) return false;
		hide();
		return true;
	}

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean b) { enabled = b; }
	public String windowTitle() { return windowTitle; }
	/**
	 * The icon and the tool tip are dropped here, while Qt stores them.
	 */
	public void setWindowIcon(QIcon i) {}
	public void setWindowTitle(String t) { windowTitle = t; }
	public void setToolTip(String t) {}
	public String styleSheet() { return styleSheet; }
	public void setStyleSheet(String s) { styleSheet = s; }
	public void setFont(QFont f) { font = f; }
	public QFont font() { return font == null ? new QFont("Sans", 10) : font; }

	public void resize(int w, int h) {
		QSize old = size();
		this.w = w;
		this.h = h;
		resizeEvent(new QResizeEvent(size(), old));
	}

	public void setGeometry(QRect r) { resize(r.width(), r.height()); }
	public int width() { return w; }
	public int height() { return h; }
	public QSize size() { return new QSize(w, h); }
	public QRect rect() { return new QRect(0, 0, w, h); }
	public QRect contentsRect() { return rect(); }
	/**
	 * The position is always (0,0) and mapping returns the point unchanged, whereas Qt offsets by
	 * the widget's real position.
	 */
	public QPoint pos() { return new QPoint(); }
	public QPoint mapToGlobal(QPoint p) { return new QPoint(p.x(), p.y()); }
	public QPoint mapToParent(QPoint p) { return new QPoint(p.x(), p.y()); }
	public QSize minimumSize() { return new QSize(minW, minH); }
	public QSize minimumSizeHint() { return new QSize(minW, minH); }
	/**
	 * Gives the current size, where Qt's default is the layout's size hint or an invalid size.
	 */
	public QSize sizeHint() { return new QSize(w, h); }
	public void setMinimumSize(int w, int h) { minW = w; minH = h; }
	public void setMinimumWidth(int w) { minW = w; }
	public void setMinimumHeight(int h) { minH = h; }
	/**
	 * Maximum sizes are ignored, unlike Qt, which enforces them.
	 */
	public void setMaximumWidth(int w) {}
	public void setMaximumHeight(int h) {}
	public QStyle style() { return QStyle.instance; }

	public void setObjectName(String n) { super.setObjectName(n); }
	public void setAcceptDrops(boolean b) {}
	public void setContextMenuPolicy(Qt.ContextMenuPolicy p) {}
	public void setFocus() {}
	public void setFocusProxy(QWidget w) {}
	public void setMouseTracking(boolean b) {}
	public void setSizePolicy(QSizePolicy p) {}
	public void setSizePolicy(QSizePolicy.Policy h, QSizePolicy.Policy v) {}
	public void setWindowModality(Qt.WindowModality m) {}
	public void updateGeometry() {}
	public void update() {}

	protected void closeEvent(QCloseEvent e) {}
	protected void dragEnterEvent(QDragEnterEvent e) {}
	protected void focusInEvent(QFocusEvent e) {}
	protected void hideEvent(QHideEvent e) {}
	protected void showEvent(QShowEvent e) {}
	protected void keyPressEvent(QKeyEvent e) {}
	protected void keyReleaseEvent(QKeyEvent e) {}
	protected void mouseDoubleClickEvent(QMouseEvent e) {}
	protected void mouseMoveEvent(QMouseEvent e) {}
	protected void mousePressEvent(QMouseEvent e) {}
	protected void mouseReleaseEvent(QMouseEvent e) {}
	protected void paintEvent(QPaintEvent e) {}
	protected void resizeEvent(QResizeEvent e) {}
	protected void wheelEvent(QWheelEvent e) {}
}
