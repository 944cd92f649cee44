/*
 * Shows a sound recording held in a DocumentObjectSound as a document section, with play/pause,
 * rewind, load-from-disk and save buttons. init creates the buttons and connects a Phonon
 * MediaObject to an AudioOutput, so it must run before setObject, which reaches the buttons
 * through updateLayout. Playback does not read the document directly: loadClip downloads the sound
 * data once into a temporary file and sets it as the media source, and unloadClip deletes that
 * file. The tempFile field is therefore the shared marker for whether a clip is loaded. The media
 * object's tick signal drives tick(), which maps the playback position onto the slider.
 */
package org.pelretra.labnote.qtclient.docsection.sound;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Path;
import com.trolltech.qt.phonon.Phonon;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Shows a sound recording.
 *
 */
public class DocSectionSound  extends DocSection {
	private QPushButton bPlayStop;
	private QPushButton bRewind;
	/**
	 * Starts as an empty sound object; setObject replaces it with the document's real object.
	 */
	private DocumentObjectSound o = new DocumentObjectSound();
	private QSlider slider = new QSlider(Qt.Orientation.Horizontal);
	private QIcon iconStop = new QIcon(QtLabstoryResource.mediaStop);
	private QIcon iconPlay = new QIcon(QtLabstoryResource.mediaPlay);
	private MediaObject mob = new MediaObject();
	private AudioOutput ao = new AudioOutput(Phonon.Category.CommunicationCategory);
	/**
	 * Null while no clip is loaded; otherwise the temporary file holding the downloaded sound that
	 * mob is playing.
	 */
	private File tempFile=null;
	
	public DocSectionSound() {
		setSectionTitle(tr("Sound"));
	}

	@Override
	public void init(DocumentWindow window) {
		//connect the output of the Media Object to the AudioOutput widget
		final Path path = new Path();
		// Routes the media object's audio into the output device; without this path playback would
		// produce no sound.
		path.reconnect(mob, ao);
		// Requests a tick signal every 50 ms, so tick() moves the slider about 20 times per second
		// during playback.
		mob.setTickInterval(50);
		
		// The slider shows position in thousandths of the clip length rather than milliseconds, so
		// the same range works for clips of any length.
		slider.setMaximum(1000);
		bPlayStop = new QPushButton(iconPlay, null);
		bRewind = new QPushButton(new QIcon(QtLabstoryResource.mediaRewind),null);

		QHBoxLayout bLayout = new QHBoxLayout();
		QPushButton bUpload = new QPushButton(new QIcon(QtLabstoryResource.attach),tr("Load from disk"));
		QPushButton bDownload = new QPushButton(new QIcon(QtLabstoryResource.save),tr("Save"));
		
		bLayout.addWidget(bPlayStop);
		bLayout.addWidget(bRewind);
		bLayout.addStretch();
		bLayout.addWidget(bUpload);
		bLayout.addWidget(bDownload);
		
		final QVBoxLayout vlayout = new QVBoxLayout();

		vlayout.addWidget(slider);
		vlayout.addLayout(bLayout);
		vlayout.setSpacing(1);
		vlayout.setContentsMargins(1, 1, 1, 1);
		
		setLayoutSection(vlayout);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);
		bUpload.clicked.connect(this, "actionUpload()");
		bDownload.clicked.connect(this, "actionDownload()");

		bPlayStop.clicked.connect(this, "actionPlayStop()");
		bRewind.clicked.connect(this, "actionRewind()");

		mob.tick.connect(this, "tick()");
		
		updateLayout();
	}
	
	/**
	 * Sets the slider when the tick changed
	 */
	public void tick() {
		// Scales the position to 0..1000, e.g. 15000 ms of a 60000 ms clip gives 1000*15000/60000
		// = 250. The 1000L keeps the multiplication in long arithmetic so long clips cannot
		// overflow an int.
		slider.setValue((int)(1000L*mob.currentTime()/mob.totalTime()));
	}
	
	private void updateLayout() {
		// The playback controls are usable only when the object has sound data for the current
		// document; the upload and save buttons stay enabled regardless.
		boolean enable = o.hasFile(document);
		bPlayStop.setEnabled(enable);
		bRewind.setEnabled(enable);
		slider.setEnabled(enable);
	}

	@Override
	public void setObject(DocumentObject dob) {
		// The caller must pass a DocumentObjectSound; any other type fails the cast with a
		// ClassCastException.
		o=(DocumentObjectSound) dob;
		
		updateLayout();
	}

	private void unloadClip() {
		// Deleting the file and clearing the field makes the next loadClip download fresh data
		// instead of reusing the old clip.
		if(tempFile!=null) {
			tempFile.delete();
			tempFile = null;
		}
	}
	private void loadClip() {
		// Downloads only when no clip is loaded, so pressing play again after a pause reuses the
		// same temporary file.
		if(tempFile==null) {
			try {
				tempFile = File.createTempFile("sound","");
				o.downloadFile(document, tempFile);
				
				MediaSource ms = new MediaSource(tempFile.getAbsolutePath());
				mob.setCurrentSource(ms);
			} catch (IOException e) {
				printError("Unable to load sound data",e);
			}
		}
	}
	
	@Override
	public DocumentObject getDocumentObject() {
		return o;
	}

	@Override
	public void saveToObject() {
	}

	 
	public void actionPlayStop() {
		// While playing, a click pauses and restores the play icon. In any other state (stopped,
		// paused, loading), it loads the clip if needed and starts playback.
		if(mob.state() == Phonon.State.PlayingState) {
			//currently playing, so pause
			bPlayStop.setIcon(iconPlay);
			mob.pause();
		} else {
			bPlayStop.setIcon(iconStop);
			loadClip();
			mob.play();
		}
	}
	 
	public void actionRewind() {
		mob.seek(0);
		// Resets the slider at once instead of waiting for the next tick to move it.
		slider.setValue(0);
	}
	
	public void actionRecord() {
		QTutil.checkIsSigned(o, this);
	}
	

  private java.util.Collection<String> getSupportedFormats() {
    java.util.List<String> list=new LinkedList<String>();
    list.add("ogg");
    return list;
  }

  /**
   * Uploads a sound file
   */
	public void actionUpload() {
	    if (QTutil.checkIsSigned(o, this)) {
	        /*Cannot change when signed*/
	      return;
	    }

    File toCopy=QTutil.openFileDialog(this,tr("Select file to upload"), QTutil.buildFileDialogSupportedFormatsFilter(tr("Sound recordings"), getSupportedFormats()));
		
    if (toCopy!=null) {
      // Drops the previously loaded clip first, so the loadClip below plays the newly uploaded
      // file and not the stale temporary copy.
      unloadClip();
      
      try {
        // Marked modified before the upload, so the flag stays set even if the upload throws.
        isModified=true;
        o.uploadFile(document, toCopy, false);
        loadClip();
        updateLayout();
      } catch (IOException e) {
        QMessageBox.critical(this, QtProgramInfo.programName, tr("Could not upload file"));
        e.printStackTrace();
      }
    }
	}

	public void actionDownload() {
		//check if document is signed
	    if (QTutil.checkIsSigned(o, this)) {
	      /*Cannot do when signed*/
	      return;
	    }
	    
        // Saving is refused with a message when the object holds no sound data.
        if (!o.hasFile(document)) {
            QMessageBox.critical(this, QtProgramInfo.programName,tr("There is no file to download"));
            return;
        } 

      File dir;
        dir=QTutil.openExistingDirectoryDialog(this,tr("Select save location"),tr("Save"));
      
        if (dir==null) {
          return;
        }

      try {
        // The export always uses the fixed name export.ogg inside the chosen directory.
        File toFile=new File(dir,"export.ogg");
        o.downloadFile(document, toFile);
      } catch (IOException e) {
        QMessageBox.critical(this, QtProgramInfo.programName,tr("Could not save file to location"));
        e.printStackTrace();
      }
	}

    /* --- Generic DocSection-stuff: --- */

    @Override
    public void openSectionHelp() {
      QtProgramInfo.openHelpURL("docsection-sound");
    }
    
    @Override
    public void setSignedInternal(boolean signed) {
        /*Nothing to do when the document is signed*/
    }
    
    @Override
    public void ensureVisible() {
    }
    
    /**
     * Dispose old sound file
     */
    @Override
    @QtBlockedSlot
    protected void closeEvent(QCloseEvent event) {
      super.closeEvent(event);
      // Closing the section removes the temporary sound file; a later play downloads the data
      // again.
      unloadClip();
    }
}
