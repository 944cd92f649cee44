/*
 * Builds the About window: an icon beside the program name, version and home-page link, the
 * licence text below in a read-only box, and a Close button. The constructor lays everything out
 * and shows the window, so creating the object is all a caller needs to do.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Help > About: the program's name, version and licence; shows itself.
 */
public class DialogAbout extends QDialog {

	public DialogAbout() {
		QLabel labIcon = new QLabel();
		labIcon.setPixmap(QtLabstoryResource.imgWindowIcon);
		QLabel labName = new QLabel("<h1>" + QtProgramInfo.programName + "</h1>" + tr("Version") + " "
				+ QtProgramInfo.getVersionString() + "<br/><a href=\"" + QtProgramInfo.homePage + "\">" + QtProgramInfo.homePage + "</a>");
		QTextEdit tLicense = new QTextEdit();
		tLicense.setText(QtProgramInfo.licenseText);
		tLicense.setReadOnly(true);
		QPushButton bClose = new QPushButton(tr("Close"));
		// Close uses QDialog's own close slot, so no handler of this class is involved.
		bClose.clicked.connect(this, "close()");

		QHBoxLayout top = new QHBoxLayout();
		top.addWidget(labIcon);
		top.addWidget(labName);
		QHBoxLayout buttons = new QHBoxLayout();
		// The stretch takes the free space on the left, which pushes the Close button to the right
		// edge of its row.
		buttons.addStretch();
		buttons.addWidget(bClose);
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(top);
		layout.addWidget(tLicense);
		layout.addLayout(buttons);
		setLayout(layout);

		setWindowTitle(tr("About") + " " + QtProgramInfo.programName);
		QtLabstoryResource.setWindowIcon(this);
		show();
	}
}
