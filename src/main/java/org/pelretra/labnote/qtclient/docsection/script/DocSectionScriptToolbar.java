/*
 * Builds the strip of tool buttons shown for a script section: cut, copy and paste, then a
 * 10-pixel gap and run. A stretch after run keeps the buttons packed to the left. Each button's
 * clicked signal is connected by slot name to the matching method of the owning DocSectionScript.
 * Renaming or changing those methods therefore breaks the link at run time rather than at compile
 * time.
 */
package org.pelretra.labnote.qtclient.docsection.script;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionScriptToolbar extends QWidget {
	public DocSectionScript docsection;

	public DocSectionScriptToolbar(DocSectionScript docsection) {
		this.docsection = docsection;

		QToolButton bCut = newButton(new QIcon(QtLabstoryResource.imgCut),
				tr("Cut"));
		QToolButton bCopy = newButton(new QIcon(QtLabstoryResource.imgCopy),
				tr("Copy"));
		QToolButton bPaste = newButton(new QIcon(QtLabstoryResource.imgPaste),
				tr("Paste"));
		QToolButton bRun = newButton(new QIcon(QtLabstoryResource.mediaPlay),
				tr("Run (F5)"));

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bCut);
		blayout.addWidget(bCopy);
		blayout.addWidget(bPaste);
		blayout.addSpacing(10);
		blayout.addWidget(bRun);
		blayout.addStretch();
		blayout.setSpacing(1);
		blayout.setContentsMargins(1, 1, 1, 1);
		setLayout(blayout);

		// Slots are looked up by their string signature, so the targets must stay public and take
		// no arguments.
		bCut.clicked.connect(docsection, "actionCut()");
		bCopy.clicked.connect(docsection, "actionCopy()");
		bPaste.clicked.connect(docsection, "actionPaste()");
		bRun.clicked.connect(docsection, "evalInput()");
		// The object name gives style sheets a selector for this toolbar; paintEvent below is what
		// lets a style sheet background show on a plain QWidget subclass.
		setObjectName("docsectiontoolbar");
	}

	private QToolButton newButton(QIcon icon, String hint) {
		QToolButton bCut = new QToolButton();
		bCut.setIcon(icon);
		bCut.setToolTip(hint);
		return bCut;
	}

	// Paint the widget background through the style
	@Override
	public void paintEvent(QPaintEvent ev) {
		QStyleOption opt = new QStyleOption();
		// Copies this widget's rectangle, palette and state into the option so the style draws the
		// background at the right size.
		opt.init(this);
		QPainter p = new QPainter(this);
		style().drawPrimitive(QStyle.PrimitiveElement.PE_Widget, opt, p, this);
		p.end();
	}
}
