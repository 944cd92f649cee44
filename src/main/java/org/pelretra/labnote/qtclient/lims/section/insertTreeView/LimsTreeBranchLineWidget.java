/*
 * Paints a tree connector, a 3-pixel black vertical line with a horizontal branch at y = 20
 * running to the right edge. When continueDown is false, the vertical part stops at the branch.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.QtPropertyReader;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

public class LimsTreeBranchLineWidget extends QWidget {
	private int preferW = 30;
	private boolean continueDown = true;
	
	public LimsTreeBranchLineWidget(boolean continueDown) {
		this.continueDown = continueDown;
	}

	@Override
	@QtBlockedSlot
	protected void paintEvent(QPaintEvent event) {
		super.paintEvent(event);
		
		QPainter p = new QPainter();
		p.begin(this);
		QPen pen = new QPen(QColor.fromRgb(0, 0, 0));
		pen.setWidth(3);
		p.setPen(pen);
		
		int w = this.size().width();
		int h = this.size().height();
		
		// With preferW 30, midx is 15. The vertical runs from (15, 0) to (15, h), or to (15, 20).
		// The branch runs from (15, 20) to (w, 20).
		int midy = 20;
		int midx = preferW / 2;
		if (continueDown) {
			p.drawLine(midx, 0, midx, h);
		}
		else {
			p.drawLine(midx, 0, midx, midy);
		}
		p.drawLine(midx, midy, w, midy);
		p.end();
    }
	
	@QtBlockedSlot
	@QtPropertyReader(name="sizeHint")
    public QSize sizeHint() { return minimumSize(); }
    
	@QtBlockedSlot
    @QtPropertyReader(name="minimumSizeHint")
    public QSize minimumSizeHint() { return new QSize(preferW, 10); }
}
