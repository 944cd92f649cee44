/*
 * Provides a Qt main window for editing one LabstoryDocument. Each document object gets a
 * DocSection widget, looked up in DocSectionRegistry by the object's class. Those widgets are
 * stacked in a scroll area below a DocSectionInfo header. Insert, move and delete change the
 * document's object list and the sections list at the same index and then rerun doContentLayout.
 * Modification is the OR of a window flag (structural edits) and per-section flags. Saving and
 * closing first write widget contents back into the document objects.
 */
package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentSizeListener;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.DocSectionType;
import org.pelretra.labnote.qtclient.docsection.info.DocSectionInfo;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Implements DocumentSizeListener so the document can push attachment-size changes into the status
 * bar label.
 */
public class DocumentWindow extends QMainWindow implements DocumentSizeListener
{
	private final QIcon iconPrint = new QIcon(QtLabstoryResource.print);
	private final String strTotalSize;
	private final Client client;
	private final LabstoryDocument doc;
	
	private final QMenuBar menuBar;
	private final List<DocSection> sections = new ArrayList<DocSection>();
	private final QPushButton bAddContentLast;
	private final QVBoxLayout contentLayout;
	private final QWidget contentWidget;
	private final QLabel lSpacer;
	private final QLabel lSpacer2;
	private final QLabel lTotalDocSize;
	private final DocSectionInfo secInfo;
	private QScrollArea scrollarea = new QScrollArea();
	
	/**
	 * Set only by structural edits (delete, move); content edits are tracked by each section's own
	 * flag and by secInfo.
	 */
	private boolean isModified = false;
	/**
	 * Holds at most one toolbar widget at a time, with toolbarSection recording which section
	 * supplied it.
	 */
	private QHBoxLayout layoutToolbar = new QHBoxLayout();
	private QWidget toolbar = null;
	private DocSection toolbarSection = null;

	/**
	 * Constructor. 
	 * @param client
	 * @param doc
	 */
	public DocumentWindow(Client client, LabstoryDocument doc)
	{
		// Kept as a field because documentSizeChanged prepends it every time it rewrites the
		// label.
		this.strTotalSize = tr("Total attachments size: ");
		this.client = client;
		this.contentLayout = new QVBoxLayout();
		this.contentWidget = new QWidget();
		this.lSpacer = new QLabel("");
		this.lSpacer2 = new QLabel("");
		this.lTotalDocSize = new QLabel(strTotalSize);
		this.menuBar = menuBar();
		this.bAddContentLast = new QPushButton(tr("Add new section"));
		this.doc = doc;
		statusBar().addPermanentWidget(lTotalDocSize);
		secInfo = new DocSectionInfo(client, doc.info);

		bAddContentLast.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.MinimumExpanding);

		scrollarea.setWidget(contentWidget);
		// Resizable mode lets contentWidget stretch to the scroll area's width instead of keeping
		// its own size hint.
		scrollarea.setWidgetResizable(true);
		scrollarea.setObjectName("totalscroll");

		QHBoxLayout addl = new QHBoxLayout();
		addl.addStretch();
		addl.addWidget(bAddContentLast);
		addl.addStretch();
		bAddContentLast.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		
		// Vertical order is the toolbar row, then the scrolling sections, then the centred "Add
		// new section" button.
		QVBoxLayout totlayout = new QVBoxLayout();
		totlayout.addLayout(layoutToolbar);
		totlayout.addWidget(scrollarea);
		totlayout.addLayout(addl);
		totlayout.setSpacing(1);
		totlayout.setMargin(0);
		layoutToolbar.setMargin(0);
		layoutToolbar.setSpacing(1);
		
		QWidget wWindow = new QWidget();
		wWindow.setLayout(totlayout);
		wWindow.setObjectName("window");
		setCentralWidget(wWindow);

		contentLayout.setSpacing(0);
		contentLayout.setContentsMargins(0, 0, 0, 0);
		contentWidget.setObjectName("window");
		contentWidget.setLayout(contentLayout);

		// Sections must exist before doContentLayout, which only adds widgets already in the
		// sections list.
		extractObjectsFromDocument();
		doContentLayout();

		setWindowTitle(QtProgramInfo.programName + " - " + tr("Edit document"));
		QtLabstoryResource.setWindowIcon(this);
		buildMenuBar();
		// A null target section makes every entry of this button's menu append at the end of the
		// document.
		bAddContentLast.setMenu(buildNewMenu(null));

		// Called once by hand because the listener only fires on later size changes.
		documentSizeChanged(doc); // initialize the doc size bar
		doc.addSizeListenerWeak(this); // register for size changes of the document
		
		resize(600, 500);

		try
		{
			// The stylesheet resource sits next to this class; an IOException is only printed, so
			// the window still opens without styling.
			InputStream styleStream = DocumentWindow.class.getResourceAsStream("style.css");
			String stylesheet = LabnoteUtil.readStreamToString(styleStream);
			styleStream.close();
			setStyleSheet(stylesheet);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		setVisible(true);
		ensureSectionsVisible();
		secInfo.giveFocus();
	}

	public boolean isModified()
	{
		// Flushes pending widget edits into the document objects first, so the flags below reflect
		// them; calling this therefore changes the document objects.
		secInfo.saveToObject();
		for (DocSection section : sections)
			section.saveToObject();

		// Non-short-circuit OR, so every flag is read; for example, a window flag of false with
		// one modified section gives true.
		boolean b = isModified | secInfo.isModified();
		for (DocSection sec : sections)
			b |= sec.isModified;
		return b;
	}
	
	public Client getClient()
	{
		return client;
	}
	
	/**
	 * Passing the widget already shown does nothing, even for a different section; passing null
	 * just removes the current toolbar.
	 */
	public void setToolbarWidget(DocSection section, QWidget w)
	{
		if (w != toolbar)
		{
			removeToolbarWidget();
			toolbarSection = section;
			toolbar = w;
			if (toolbar != null)
			{
				w.setVisible(true);
				layoutToolbar.addWidget(toolbar);
			}
		}
	}

	private void removeToolbarWidget()
	{
		if (toolbar != null)
		{
			toolbar.setVisible(false);
			layoutToolbar.removeWidget(toolbar);
			toolbarSection = null;
			toolbar = null;
		}
	}

	private void extractObjectsFromDocument()
	{
		// Objects whose class has no registered widget produce null and are skipped.
		for (DocumentObject dob : doc.getObjects())
		{
			final DocSection sec = createWidgetForObject(dob);
			if (sec != null)
				sections.add(sec);
		}
	}

	private DocSection createWidgetForObject(DocumentObject dob)
	{
		// The widget class comes from the object's runtime class; newInstance needs a public
		// no-argument constructor.
		final Class<? extends DocSection> cl = DocSectionRegistry.getWidgetForObject(dob.getClass());
		if (cl != null)
		{
			try
			{
				DocSection section = cl.newInstance();
				// Order matters: the section is bound to the document and window before setObject
				// hands it the data.
				section.initDocSection(doc, this);
				section.init(this);
				section.setObject(dob);

				QMenu menu = section.getMenu();
				// The section's own menu gets an insert submenu built for this section, so its
				// type entries insert just before it.
				menu.addMenu(buildNewMenu(section));
				return section;
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
				// A widget class that cannot be instantiated aborts with an unchecked exception,
				// while an access failure only prints and yields null.
				throw new RuntimeException("Cannot instanciate widget for "+dob.getClass());
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Adds content widgets, in order of occurrence in the document. Used at startup and also after adding/removing content.
	 */
	public void doContentLayout()
	{
		QHBoxLayout ladd;

		// Signed flags are refreshed before laying out, because moves and inserts change which
		// object sits at each index.
		updateReadonlySections();

		contentLayout.addWidget(secInfo);
		for (DocSection section : sections)
			contentLayout.addWidget(section);

		lSpacer.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.MinimumExpanding);
		lSpacer2.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.MinimumExpanding);
		ladd = new QHBoxLayout();
		ladd.addStretch();

		// The two expanding spacers around the empty stretch row take up leftover height so the
		// sections stay packed at the top.
		contentLayout.addWidget(lSpacer);
		contentLayout.addLayout(ladd);
		contentLayout.addWidget(lSpacer2);

		ensureSectionsVisible();
	}

	private void ensureSectionsVisible()
	{
		for (DocSection section : sections)
			section.ensureVisible();
	}

	/**
	 * Rebuilds the menu bar.
	 */
	public void buildMenuBar()
	{
		final QMenu mDoc = new QMenu(tr("Document"));
		QAction miSave = mDoc.addAction(new QIcon(QtLabstoryResource.save), tr("Save"));
		QAction miExportPDF = mDoc.addAction(tr("Export to PDF"));
		QAction miPrint = mDoc.addAction(iconPrint, tr("Print"));
		QAction miClose = mDoc.addAction(tr("Close"));

		menuBar.addMenu(mDoc);

		miSave.setShortcuts(QKeySequence.StandardKey.Save);
		miPrint.setShortcuts(QKeySequence.StandardKey.Print);

		miSave.triggered.connect(this, "actionSave()");
		miPrint.triggered.connect(this, "actionPrint()");
		miExportPDF.triggered.connect(this, "actionExportPDF()");
		miClose.triggered.connect(this, "close()");

		QMenu mNew = buildNewMenu(null);
		mNew.setTitle(tr("Add"));
		menuBar.addMenu(mNew);
	}

	/**
	 * Creates the menu of inseratable sections.
	 * @param forSection if NULL the inseratable object should be added at the end of the document, otherwise just before the specified section.
	 * @return The menu.
	 */
	private QMenu buildNewMenu(final DocSection forSection)
	{
		QMenu menu = new QMenu(tr("Insert section"));
		
		final List<DocSectionType> types = new LinkedList<DocSectionType>(DocSectionRegistry.getCreatableTypes());
		for (final DocSectionType t : types)
		{
			// Each entry is an anonymous QAction whose add() slot is connected by its signature
			// string; indexOf runs at trigger time, so the insert position follows later moves of
			// forSection.
			QAction miNewItem = new QAction(tr(t.name), this)
			{
				public void add()
				{
					if (forSection == null)
						addSectionLast(t);
					else
						addSectionAt(t, sections.indexOf(forSection));
				}
			};
			miNewItem.setStatusTip(tr(t.desc));
			if (t.icon != null)
				miNewItem.setIcon(t.icon);
			miNewItem.triggered.connect(miNewItem, "add()");
			menu.addAction(miNewItem);
		}

		// The paste entry goes through actionPaste, which appends at the end even in a section's
		// own menu.
		QAction miNewItem = new QAction(tr("Paste content from clipboard"), this);
		miNewItem.triggered.connect(this, "actionPaste()");
		menu.addAction(miNewItem);
		
		return menu;
	}

	/**
	 * Prints the document.
	 */
	public void actionPrint()
	{
		try
		{
			QPrinter printer = LabstoryQtPDF.openPrintDialog(this);
			// When the dialog returns no printer, nothing is printed.
			if (printer != null)
			{
				LabstoryQtPDF pdf = new LabstoryQtPDF(client, doc);
				pdf.print(printer);
			}
		}
		catch (IOException e)
		{
			QTutil.printError(this, tr("Error printing"), e);
		}
	}

	public void actionExportPDF()
	{
		final File f = QTutil.saveFileDialog(this, tr("Name of exported document"), 
				QTutil.suggestedPDFname(doc.info.documentID), "pdf",
				QTutil.buildFileDialogSupportedFormatsFilter(
				"Portable Document Format", Arrays.asList("pdf")));
		
		// A null file from the dialog means no export.
		if (f != null)
			try
			{
				LabstoryQtPDF.outputPDF(this, client, doc, f);
			}
			catch (IOException e)
			{
				QTutil.printError(this, tr("Error writing PDF"), e);
			}
	}
	
	public void actionPaste()
	{
		paste(sections.size());
	}
	
	/**
	 * The index counts positions in the sections list; clipboard text that does not unserialize to
	 * an object shows an error and adds nothing.
	 */
	public void paste(int index)
	{
		String s = QApplication.clipboard().text();
		DocumentObject ob = DocumentIO.unserializeClipboardObject(s);
		if (ob != null)
			addSectionAt(ob, index);
		else
			QTutil.printError(this, tr("No section to paste"));	
	}
	
	/**
	 * Saves document to disk
	 */
	public boolean actionSave()
	{
		boolean z = false;
		secInfo.saveToObject();
		// The edit time is stamped before the title check, so a refused save still updates it in
		// memory.
		doc.info.dateLastEdit = System.currentTimeMillis();

		for (DocSection section : sections)
			section.saveToObject();
		
		// An empty title blocks saving with a message and returns false.
		if (doc.info.title.equals(""))
		{
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Title must be set before saving"));
		}
		else
		{
			try
			{
				client.storeDocumentLocally(doc);
				// Flags are cleared only after the local store succeeds; an IOException leaves
				// them set and returns false.
				isModified = false;
				secInfo.setNotModified();
				for (DocSection section : sections)
					section.isModified = false;

				return true;
			}
			catch (IOException e)
			{
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error writing document: ") + e.getMessage());
				e.printStackTrace();
				client.signalDocumentListChanged();
			}
		}
		return z;
	}

	public void actionDeleteSection(DocSection sec)
	{
		// The section leaves both the list and the document before the widget is disposed; a
		// toolbar it supplied is removed too.
		sections.remove(sec);
		doc.removeObject(sec.getDocumentObject());
		sec.disposeLater();
		isModified = true;
		
		if (toolbarSection == sec) 
			removeToolbarWidget();

		doContentLayout();
	}
	
	private void updateReadonlySections()
	{
		for (int i = 0; i < sections.size(); i++)
		{
			// Pairs section i with document object i.
			final boolean b = doc.getObjectByIndex(i).isSigned;
			sections.get(i).setSigned(b);
		}
	}

	public void moveSectionUp(DocSection sec)
	{
		final int index = sections.indexOf(sec);
		// The first section cannot move up. Example: with sections [A,B,C], moving C gives index
		// 2, the document swaps objects 2 and 1, and the list becomes [A,C,B].
		if (index == 0)
			return;
		
		doc.moveObjectUp(index);
		sections.remove(index);
		sections.add(index - 1, sec);
		isModified = true;
		doContentLayout();
	}

	public void moveSectionDown(DocSection sec)
	{
		final int index = sections.indexOf(sec);
		// The last section, at index size-1, cannot move down.
		if (index >= sections.size()-1)
			return;

		doc.moveObjectDown(index);
		sections.remove(index);
		sections.add(index + 1, sec);
		isModified = true;
		doContentLayout();
	}

	public void addSectionLast(DocSectionType type)
	{
		// The document's object count serves as the append index for both the document and the
		// sections list.
		addSectionAt(type, doc.getObjectCount());
	}
	
	public void addSectionLast(DocumentObject ob)
	{
		addSectionAt(ob, doc.getObjectCount());
	}
	
	public void addSectionAt(DocSectionType type, int index)
	{
		try
		{
			// Creates an empty object of the type's class; any reflection failure is printed and
			// nothing is added.
			DocumentObject dob = type.clob.newInstance();
			addSectionAt(dob, index);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
	
	public void addSectionAt(DocumentObject dob, int index)
	{
		// The object is inserted into the document before its widget is built, and the new section
		// is flagged modified so closing prompts to save.
		doc.addObject(dob, index);
		final DocSection sec = createWidgetForObject(dob);
		sections.add(index, sec);
		sec.isModified = true;
		doContentLayout();
		// Scrolls to the bottom only when the insert landed last. Example: 3 objects and index 3
		// give a count of 4, which equals 3+1; the large y value reaches the bottom.
		if (doc.getObjectCount() == index + 1)
		{
			scrollarea.updateGeometry();
			scrollarea.ensureVisible(0, 100000);
		}
	}

	@Override
	public void closeEvent(QCloseEvent e)
	{
		// Yes closes only if the save succeeds, No closes without saving, and Cancel keeps the
		// window open by ignoring the event.
		if (isModified())
		{
			QMessageBox.StandardButton ret = QMessageBox.question(this, 
					QtProgramInfo.programName, tr("Do you wish to save the document?"),
					new QMessageBox.StandardButtons(
							QMessageBox.StandardButton.Yes,
							QMessageBox.StandardButton.No,
							QMessageBox.StandardButton.Cancel));

			if (ret == QMessageBox.StandardButton.Yes)
			{
				if (!actionSave())
					e.ignore();
			}
			else if (ret == QMessageBox.StandardButton.Cancel)
				e.ignore();
		}
	}

	@Override
	public void documentSizeChanged(LabstoryDocument doc)
	{
		lTotalDocSize.setText(strTotalSize + LabnoteUtil.formatFileSize(doc.calculateAttachmentsSize()));
	}

	public LabstoryDocument getDocument()
	{
		return doc;
	}

	/**
	 * Returns the index of this section in the section list.
	 */
	public int getIndexOfSection(DocSection docSection)
	{
		// Returns -1 for a section that is not in the list.
		return sections.indexOf(docSection);
	}
}
