/*
 * Shows a document section listing attached files, one row per stored file ID, with buttons to
 * attach more files and to save all of them into a chosen directory. The section keeps its
 * DocumentObjectFile in o. setObject, upload and delete each rebuild the rows through redoLayout,
 * which reads the file IDs from o. Each FileRow is an inner widget that uses the enclosing
 * section's o and document. A row can open its stored file in an external program through a
 * temporary copy, save it to a directory, or remove it. Every save into a directory goes through
 * fileInDir, which rejects names that resolve outside that directory.
 */
package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionFileAttachment extends DocSection {

	public DocSectionFileAttachment() {
		setSectionTitle(tr("File attachment"));
	}
	

	/**
	 * Starts as an empty object so o is never null before setObject replaces it.
	 */
	private DocumentObjectFile o = new DocumentObjectFile();
	

	
	
	private String strSelectSaveLoc = tr("Select save location");
	private String strCouldNotSaveFile = tr("Could not save file");

	/**
	 * Holds the row widgets currently in layoutRows; redoLayout empties both and refills them from
	 * o's file IDs.
	 */
	private LinkedList<FileRow> listFileRows = new LinkedList<FileRow>();
	private QVBoxLayout layoutRows = new QVBoxLayout();

	public void init(DocumentWindow w) {
		QPushButton bUpload = new QPushButton(new QIcon(QtLabstoryResource.attach), tr("Attach new")); 
		QPushButton bDownload = new QPushButton(new QIcon(QtLabstoryResource.save), tr("Save all"));
		QHBoxLayout bLayout = new QHBoxLayout();
		bLayout.addWidget(bUpload);
		bLayout.addWidget(bDownload);
		bLayout.setSpacing(1);
		bLayout.setContentsMargins(1,1,1,1);

		QVBoxLayout contentLayout = new QVBoxLayout();
		contentLayout.addLayout(layoutRows);
		contentLayout.addLayout(bLayout);
		contentLayout.setSpacing(1);
		contentLayout.setContentsMargins(1,1,1,1);
		
		setLayoutSection(contentLayout);
		
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);

	
		// Slots are bound by signature string, so renaming actionUpload or actionDownloadAll means
		// changing these strings too.
		bUpload.clicked.connect(this, "actionUpload()");
		bDownload.clicked.connect(this, "actionDownloadAll()");

	}
	
	@Override
	public void ensureVisible() {
		// nothing
	}
	
	public void setObject(DocumentObject dob) {
		// Throws ClassCastException for any other object type; the plugin registers this section
		// only for DocumentObjectFile.
		o = (DocumentObjectFile)dob;
		redoLayout();
	}
	
	public void actionUpload() {
		// When QTutil.checkIsSigned(o, this) returns true, no file dialog opens and nothing is
		// attached.
		if(QTutil.checkIsSigned(o, this))
			return;
		for(File toCopy : QTutil.openFilesDialog(this, tr("Select files to upload"), QTutil.getAllFilesFilter())) {
			
			boolean add = true;
			
			// For a flagged file, a Yes/No dialog that defaults to No decides. Any result other
			// than Yes skips only that file, and the loop goes on to the next one.
			if(DocumentObjectFile.isUnsuitableFile(toCopy)) {
				QMessageBox dia = new QMessageBox();
				dia.setText(toCopy.getName() + " - -" + tr("Unsuitable file. 2D images should usually be added in an image object instead, unless you wish to save certain metadata. Do you still wish to add this file?"));
				dia.setStandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
				dia.setDefaultButton(QMessageBox.StandardButton.No);
				int ret = dia.exec();
				if(ret == QMessageBox.StandardButton.Yes.value()) {
					add = true;
				} else
					add = false;
			}
 
			if(add) {
				// The rows are rebuilt after each added file, not once at the end.
				o.uploadFile(document, toCopy, false);
				isModified = true;
				redoLayout();
			}
		}
	}
	
	public void actionDownloadAll() {
		// An empty attachment list gives an error box before any directory dialog opens.
		if(o.getFileIDs().isEmpty()) {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("There is no file to download"));
			return;
		}
		File dir;
		dir = QTutil.openExistingDirectoryDialog(this, strSelectSaveLoc, tr("Open"));
		if(dir == null) return;
		// One try wraps the whole loop, so the first failing file stops the rest, and files saved
		// before it are not undone here.
		try {
			for(BlobID id : o.getFileIDs()) {
				File toFile = fileInDir(dir, o.getFileName(id));
				o.saveFile(document, id, toFile);
			}
		} catch (IOException e) {
			QMessageBox.critical(this, QtProgramInfo.programName, strCouldNotSaveFile + ": " + e.getMessage());
			e.printStackTrace();
		}
	}
	public DocumentObject getDocumentObject() {
		return o;
	}
	public void saveToObject() {
	}

	/** Resolve a stored file name inside the given directory. */
	private static File fileInDir(File dir, String name) throws IOException {
		// Example: dir /home/u/out with name a.txt resolves to /home/u/out/a.txt and passes; name
		// ../a.txt resolves to /home/u/a.txt and throws.
		File f = new File(dir, name);
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /home/u/outer from matching the prefix
		// /home/u/out.
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		if(!f.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid file name: " + name);
		return f;
	}

	private void redoLayout() {
		// Old rows are hidden and removed from the layout at once but disposed later, because a
		// row can be the sender of the click that led here (actionDelete).
		for(FileRow l : listFileRows) {
			l.setVisible(false);
			layoutRows.removeWidget(l);
			l.disposeLater();
		}
		listFileRows.clear();
		for(BlobID blobID : o.getFileIDs()) {
			FileRow row = new FileRow(blobID);
			listFileRows.add(row);
			layoutRows.addWidget(row);
		}
	}
	
	
	private String strOpen = tr("Open");
	private String strSaveAs = tr("Save");
	public class FileRow extends QWidget {
		private final QIcon iconRemove = new QIcon(QtLabstoryResource.remove);
		private QPushButton bOpen = new QPushButton(strOpen);
		private QPushButton bSaveAs = new QPushButton(strSaveAs);
		private QPushButton bDelete = new QPushButton(iconRemove, "");
		
		BlobID file;
		public FileRow(BlobID blobID) {
			file = blobID;
			// The label shows only the stored name; the ID kept in file drives the actions.
			QLabel lShortName = new QLabel(o.getFileName(blobID));
			
			bOpen.clicked.connect(this, "actionOpen()");
			bSaveAs.clicked.connect(this, "actionSaveAs()");
			bDelete.clicked.connect(this, "actionDelete()");
			QHBoxLayout layout = new QHBoxLayout();
			layout.addWidget(lShortName);
			layout.addStretch();
			layout.addWidget(bOpen);
			layout.addWidget(bSaveAs);
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			this.setLayout(layout);
		}
		public void actionOpen() {
			String name = o.getFileName(file);
			File toFile;
			try {
				// The '_' + name suffix keeps the original extension at the end, e.g.
				// temp12345_report.pdf, so the desktop can choose a program by type; the copy is
				// deleted only when the JVM exits, so an external program can still read it.
				toFile = File.createTempFile("temp", '_' + name);
				o.saveFile(document, file, toFile);
				if(!QDesktopServices.openUrl(QUrl.fromLocalFile(toFile.getAbsolutePath())))
					QMessageBox.critical(this, QtProgramInfo.programName, "No suitable external program to open the file");
				toFile.deleteOnExit();
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, strCouldNotSaveFile + ": " + e.getMessage());
				e.printStackTrace();
			}
		}
		public void actionSaveAs() {
			File dir;
			dir = QTutil.openExistingDirectoryDialog(this, strSelectSaveLoc, tr("Save"));
			if(dir == null) return;
			try {
				File toFile = fileInDir(dir, o.getFileName(file));
				o.saveFile(document, file, toFile);
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, strCouldNotSaveFile + ": " + e.getMessage());
				e.printStackTrace();
			}
		}
		public void actionDelete() {
			if(QTutil.checkIsSigned(o, DocSectionFileAttachment.this))
				return;
			// Uses the same signed check as upload; this row is then discarded by redoLayout.
			o.removeFile(file);
			objectHasBeenEdited();
			redoLayout();
		}
	}

	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-file-attachment");
	}


	public void setSignedInternal(boolean b) {
	}
	
}
