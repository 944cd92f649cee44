/*
 * Shows a document section for a video attachment: a description field plus buttons to play,
 * upload and save the stored file. init builds the layout and wires the buttons; setObject binds a
 * DocumentObjectVideo and fills the field; saveToObject writes the field back. File transfers go
 * through the bound object using the inherited document field, so initDocSection must have run
 * before any button is used. Upload and save are refused through QTutil.checkIsSigned when the
 * section is signed. Play opens a separate VideoSectionPlayer window.
 */
package org.pelretra.labnote.qtclient.docsection.video;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionVideo extends DocSection {

	/**
	 * Starts as an empty object, so the actions and getDocumentObject have an object even before
	 * setObject is called.
	 */
	private DocumentObjectVideo o=new DocumentObjectVideo();
	private QLineEdit tfDescription=new QLineEdit("");


	
	public DocSectionVideo() {
		setSectionTitle(tr("Video"));
		
	}
	
	@Override
	public void init(DocumentWindow w) {
		
		// Expanding horizontally lets the description take the row's spare width beside the
		// buttons.
		tfDescription.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Minimum);

		/* Buttons */
		QPushButton bUpload =new QPushButton(new QIcon(QtLabstoryResource.attach), tr("Load from disk"));
		QPushButton bDownload =new QPushButton(new QIcon(QtLabstoryResource.save), tr("Save"));
		QPushButton bOpenPlayer =new QPushButton(tr("Open player"));
		
		QHBoxLayout layout = new QHBoxLayout();

		layout.addLayout(QTutil.withLabel(tr("Description")+":", tfDescription));
		layout.addWidget(bOpenPlayer);
		layout.addWidget(bUpload);
		layout.addWidget(bDownload);
		layout.setSpacing(1);
		layout.setContentsMargins(1, 1, 1, 1);
		
		setLayoutSection(layout);
		setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Minimum);

		/* Connect the events */
		bOpenPlayer.clicked.connect(this, "actionPlay()");
		// Slots are named by string, so each string must match a public method's name and
		// signature here.
		bUpload.clicked.connect(this, "actionUpload()");
		bDownload.clicked.connect(this, "actionDownload()");
	}
	
	private void updateLayout() {
	}
	
	@Override
	public void setObject(DocumentObject ob) {
		// The cast throws ClassCastException if this section is given any other kind of object.
		this.o=(DocumentObjectVideo)ob;
		tfDescription.setText(o.description);
		updateLayout();
	}

	private static boolean isValidMovie(File f) {
		// The set entries carry a leading dot, so a file matches only if getFileExt returns the
		// extension with its dot; lowercasing makes ".MP4" match ".mp4".
		String ending=LabnoteUtil.getFileExt(f).toLowerCase();
		HashSet<String> valid=new HashSet<String>(Arrays.asList(new String[] {
				".mov",
				".avi",
				".mkv",
				".mp4",
				".asf",
				".mpg",
				".mpeg",
				".ogm",
				".ogv",
				".swf"
		}));
		return valid.contains(ending);
	}
	
	/**
	 * File extensions offered in the upload dialog filter
	 */
	private Collection<String> getSupportedFormats() {
		// These entries have no dot and only feed the dialog filter; a format must also be in
		// isValidMovie to be accepted after selection.
		LinkedList<String> list=new LinkedList<String>();
		list.add("3gp");
		list.add("mp4");
		list.add("mpg");
		list.add("ogv");
		return list;
	}

	
	public void actionUpload() {
		// As in the section menu actions, a true result from checkIsSigned means the section is
		// signed, so the upload runs only when it returns false.
		if(!QTutil.checkIsSigned(o, this)) {

			File toCopy=QTutil.openFileDialog(this, tr("Select file to upload"), 
					QTutil.buildFileDialogSupportedFormatsFilter(tr("Video recordings"), getSupportedFormats()));

			if(toCopy!=null) {
				if (isValidMovie(toCopy)) {
					try {
						// isModified is set only after uploadFile returns, so a failed upload
						// leaves the section unmodified.
						o.uploadFile(document, toCopy, false);
						updateLayout();
						isModified=true;
					} catch (IOException e) {
						QMessageBox.critical(this, QtProgramInfo.programName, tr("Could not upload file"));
						e.printStackTrace();
					}
				} else {
					QMessageBox.critical(this, QtProgramInfo.programName, "This is not a recognized movie file format");
				}
			}
		}
	}

	public void actionDownload() {
		if(!QTutil.checkIsSigned(o, this)) {
			// Checked first, so the user is not asked for a folder when there is nothing to save.
			if (o.hasFile(document)) { 
				File dir=QTutil.openExistingDirectoryDialog(this, tr("Select save location"), tr("Save"));

				if(dir!=null) {
					try {
						String fromFile=o.getFileName(document);
						// The file keeps its stored name inside the chosen folder; for example,
						// folder /tmp and name clip.mp4 give /tmp/clip.mp4.
						File toFile=new File(dir, fromFile);
						o.downloadFile(document, toFile);
					} catch (IOException e) {
						QMessageBox.critical(this, QtProgramInfo.programName, tr("Could not save file to location"));
						e.printStackTrace();
					}
				}
			} else {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("There is no file to download"));
			}
		}
	}

	/**
	 * Not blocked by signing, since playing only reads the stored file.
	 */
	public void actionPlay() {
		if (o.hasFile(document)) {
			// Each click opens an independent player window that downloads its own temporary copy.
			VideoSectionPlayer pl=new VideoSectionPlayer(document, o);
			pl.show();
		} else {
			printError(tr("There is no file to play"));
		}
	}
	
	
	/**
	 * Open external video player
	 */
	public void openExternal() {
		try {
			// An empty suffix gives a temp name with no extension; deleteOnExit removes the file
			// when the JVM exits.
			File f=File.createTempFile("video", "");
			f.deleteOnExit();
			QDesktopServices.openUrl(QUrl.fromLocalFile(f.getAbsolutePath()));
		} catch (IOException e) {
			printError(tr("Error playing movie"), e);
		}
	}
	
	
	// -------------------------------------------------------------------------

	
	@Override
	public void ensureVisible() {
		//Not used
	}

	@Override
	public DocumentObject getDocumentObject() {
		return o;
	}

	@Override
	public void saveToObject() {
		// Only the description is copied back; the video file is stored in the object by
		// uploadFile.
		o.description=tfDescription.text();
	}

	@Override
	public void setSignedInternal(boolean signed) {
		// Only the text field becomes read-only; the upload and save buttons rely on checkIsSigned
		// instead.
		tfDescription.setReadOnly(signed);
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-movie");
	}
}
