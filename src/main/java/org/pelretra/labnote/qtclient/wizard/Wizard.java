/*
 * Modal dialog that shows one WizardPage at a time from an ordered list, with the window icon on
 * the left and Skip and Next buttons below. runWizard puts page 0 into the page area. Each Next
 * press asks the current page's next() and, on true, swaps in the following page. The button is
 * relabelled Finish on the last page, and the dialog closes after it. The page list and the
 * curPage index are the shared state, so all pages must be added before runWizard.
 */
package org.pelretra.labnote.qtclient.wizard;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.LinkedList;

import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog frame for a wizard
 */
public class Wizard extends QDialog{

	private QPushButton bNext=new QPushButton(tr("Next"));
	private QPushButton bSkip=new QPushButton(tr("Skip"));
	/**
	 * Pages in display order; curPage indexes into this list and only ever moves forward.
	 */
	private LinkedList<WizardPage> pages=new LinkedList<WizardPage>();
	private int curPage=0;
	/**
	 * Page area inside the right-hand column; it holds just the page being shown.
	 */
	private QVBoxLayout layout1=new QVBoxLayout();


	public Wizard(){
		bNext.clicked.connect(this, "actionNext()");
		bSkip.clicked.connect(this, "actionSkip()");

		QLabel labIcon=new QLabel();
		labIcon.setPixmap(QtLabstoryResource.imgWindowIcon);

		QHBoxLayout layoutb=new QHBoxLayout();
		layoutb.addStretch();
		layoutb.addWidget(bSkip);
		layoutb.addWidget(bNext);

		QVBoxLayout layoutv=new QVBoxLayout();
		layoutv.addLayout(layout1);
		layoutv.addStretch();
		layoutv.addLayout(layoutb);

		QHBoxLayout layoutTot=new QHBoxLayout();
		layoutTot.addWidget(labIcon);
		layoutTot.addLayout(layoutv);

		setLayout(layoutTot);
		setMinimumHeight(400);
		setMinimumWidth(630);
		setModal(true);

		QtLabstoryResource.setWindowIcon(this);

	}

	public void addPage(WizardPage p){
		pages.add(p);
	}

	public void setTitle(String t){
		setWindowTitle(QtProgramInfo.programName+" - "+t);
	}

	public WizardPage getCurPage(){
		// Expects curPage to be inside the list; after the last page, curPage equals the page
		// count.
		return pages.get(curPage);
	}

	public void actionNext(){
		if(getCurPage().next()){
			getCurPage().setVisible(false);
			layout1.removeWidget(getCurPage());

			curPage++;
			// Stepping past the last page closes the dialog instead of indexing beyond the list.
			if(curPage==pages.size()){
				close();
			}else{
				getCurPage().setVisible(true);
				layout1.addWidget(getCurPage());
				bSkip.setEnabled(getCurPage().canSkip());

				// For example, with four pages, reaching index 3 turns Next into Finish.
				if(curPage==pages.size()-1)
					bNext.setText(tr("Finish"));
			}
		}
	}

	public void actionSkip(){
		if(getCurPage().canSkip())
			close();
	}

	private void setVisiblePage(int p){
		// Takes every page out of the page area before adding p, so only one page is shown.
		for(int i=0;i<pages.size();i++){
			pages.get(i).setVisible(false);
			layout1.removeWidget(pages.get(i));
		}
		layout1.addWidget(pages.get(p));
		pages.get(p).setVisible(true);
	}

	public void runWizard(){
		setVisiblePage(0);
		// show() returns at once; setModal(true) in the constructor blocks input to other windows
		// while the dialog is open.
		show();
	}

	public void setSkipVisible(boolean b){
		bSkip.setVisible(b);
	}
}
