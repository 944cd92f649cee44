package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Implementation of one section in the LabnoteDocument front-end.
 * This class includes the title bar as well.
 */
public abstract class DocSection extends QGroupBox {

	/**
	 * Set by initDocSection(). It is null until then, so actions that use it need that call first.
	 */
	protected LabstoryDocument document;
	private String title;
	protected DocumentWindow w;
	protected Menu menu=new Menu();
	
	private QPushButton mb = new QPushButton();
	
	/**
	 * Set by edits and uploads. The window reads it to decide whether the document needs saving.
	 */
	public boolean isModified = false;

	private boolean isSigned=false;


	
	/**
	 * Set the document and window this section belongs to
	 */
	public void initDocSection(LabstoryDocument doc, DocumentWindow w) {
		this.document=doc;
		this.w=w;
	}

	
	
	/**
	 * Set the title shown in the title button of this section
	 */
	public void setSectionTitle(String s) {
		title=s;
		updateTitle();
	}
	private void updateTitle() {
		// The title is rebuilt from the stored base title, so calling this again never appends the
		// suffix twice.
		if(isSigned)
			mb.setText(title+" "+tr("(Signed, read-only)"));
		else
			mb.setText(title);
	}
	
	
	/**
	 * Wraps the subclass layout under a full-width title button that opens the section menu. It
	 * must be called once, because setLayout replaces nothing.
	 */
	public void setLayoutSection(QLayout l) {
		// The object names are used as selectors in the stylesheet, so renaming them changes how
		// the section looks.
		mb.setObjectName("sectiontitle");/* for css */
		mb.setMenu(menu);
		mb.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Fixed);
		
		QHBoxLayout hlay=new QHBoxLayout();
		hlay.addWidget(mb);
		hlay.setSpacing(0);
		hlay.setMargin(0);
		
		QVBoxLayout lay=new QVBoxLayout();
		lay.addLayout(hlay);
		lay.addLayout(l);
		lay.setMargin(0);
		lay.setSpacing(0);
		
		setLayout(lay);
		
		setObjectName("docsection"); /* for css */
	}

	/**
	 * Section context menu
	 */
	private class Menu extends QMenu {

	    private final String strRemoveSection = tr("Remove section");
	    
	    public QAction miDelete = new QAction(strRemoveSection, this);
	    public QAction miMoveUp = new QAction(tr("Move section up"), this);
	    public QAction miMoveDown = new QAction(tr("Move section down"), this);
		public QAction miCopy = new QAction(tr("Copy section"), this);
		public QAction miPasteAbove = new QAction(tr("Paste section above"), this);
	    public QAction miHelp = new QAction(tr("Help about this type of section"), this);

	    
	    
	    public Menu(){
	    	addAction(miHelp);
	    	addAction(miDelete);
	    	addAction(miMoveUp);
	    	addAction(miMoveDown);
	    	addAction(miCopy);
	    	addAction(miPasteAbove);
	    	

	    	miHelp.triggered.connect(this, "actionHelp()");
	    	
	    	miDelete.triggered.connect(this, "actionDelete()");
	    	miMoveUp.triggered.connect(this, "actionMoveUp()");
	    	miMoveDown.triggered.connect(this, "actionMoveDown()");
	    	miCopy.triggered.connect(this, "actionCopy()");
	    	miPasteAbove.triggered.connect(this, "actionPaste()");
	    }
	    

		public void actionDelete() {
			// Delete, move up and move down are refused on signed sections. Copy, paste and help
			// stay available.
			if(QTutil.checkIsSigned(isSigned, this))
				return;

			QMessageBox.StandardButton answer = QMessageBox.question(this,QtProgramInfo.programName,
					tr("Are you sure you want to delete this section?"), new QMessageBox.StandardButtons(
							QMessageBox.StandardButton.Yes,
							QMessageBox.StandardButton.No));

			if(answer==QMessageBox.StandardButton.Yes) {
				w.actionDeleteSection(DocSection.this);
			}
		}
		
	    public void actionMoveUp() {
	    	if(QTutil.checkIsSigned(isSigned, this))
				return;
	    	w.moveSectionUp(DocSection.this);
	    }

	    public void actionMoveDown() {
	    	if(QTutil.checkIsSigned(isSigned, this))
				return;
	    	w.moveSectionDown(DocSection.this);
	    }
		
	    public void actionCopy() {
	    	// Writes the GUI fields into the object first, so the copied object includes edits
	    	// that have not been saved.
	    	saveToObject();
	    	QTutil.copyObjectToClipboard(getDocumentObject());
	    }
	    public void actionPaste() {
	    	// The paste target is this section's index, which places the pasted section above this
	    	// one.
	    	w.paste(w.getIndexOfSection(DocSection.this));
	    }
	    public void actionHelp() {
	    	openSectionHelp();
	    }
	}

	
	
	
	public void objectHasBeenEdited() {
		isModified=true;
	}
	
	/**
	 * Write a text for the user
	 */
	public void printError(String text) {
		QTutil.printError(this, text);
	}

	/**
	 * Write a text for the user with stack trace
	 */
	public void printError(String text, Exception e) {
		QTutil.printError(this, text, e);
	}
	
	/**
	 * Set widgets to read-only. Override setSignedInternal
	 */
	public void setSigned(boolean signed) {
		// The flag is stored before the subclass is told and the title is refreshed, so both see
		// the new state.
		isSigned=signed;
		setSignedInternal(signed);
		updateTitle();
	}
	protected abstract void setSignedInternal(boolean signed);


	public QMenu getMenu() {
		return menu;
	}

	
	
	// -------------------------------------------------------------------------
	// abstract
	
	/**
	 * Initialize document-specific parts
	 */
	public abstract void init(DocumentWindow w);

	/**
	 * Set the object to be rendered
	 */
	public abstract void setObject(DocumentObject o);

	/**
	 * Get the object as it is represented in the GUI
	 */
	public abstract DocumentObject getDocumentObject();

	/**
	 * Save the GUI representation to the object
	 */
	public abstract void saveToObject();

	/**
	 * Ensure that this section is visible in the GUI
	 */
	public abstract void ensureVisible();
	
	/**
	 * Open the help website about this type of section
	 */
	public abstract void openSectionHelp();
}
