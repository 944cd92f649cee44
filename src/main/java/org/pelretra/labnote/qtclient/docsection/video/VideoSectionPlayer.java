/*
 * Plays a section's video in its own window using Phonon. The constructor downloads the stored
 * file into a temp file, loads it into a VideoPlayer and starts a repeating 50 ms timer that moves
 * a slider to the playback position. The play/stop button toggles between play and pause and
 * relabels itself; rewind seeks back to the start. Closing the window stops the timer and the
 * player, unloads the source and deletes the temp file.
 */
package org.pelretra.labnote.qtclient.docsection.video;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.VideoPlayer;

import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.QtProgramInfo;

/**
 * Player for local video files
 */
public class VideoSectionPlayer extends QWidget {

	QVBoxLayout totlayout=new QVBoxLayout();

	private VideoPlayer vp=new VideoPlayer();
	
	QTimer timer=new QTimer();
	
	
	private QPushButton bPlayStop=new QPushButton("PS");
	private QPushButton bRewind=new QPushButton("Rewind");
	private QSlider slider=new QSlider(Qt.Orientation.Horizontal);

    File tempFile;
    private MediaSource ms;
	
	public VideoSectionPlayer(LabstoryDocument document, DocumentObjectVideo ob) {
			
		try {
			tempFile = File.createTempFile("video", "");
			ob.downloadFile(document, tempFile);
			ms=new MediaSource(tempFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// The slider works in thousandths of the total length, so 0 is the start and 1000 is the
		// end.
		slider.setMaximum(1000);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bPlayStop);
		blayout.addWidget(bRewind);
		blayout.addWidget(slider);
		
		
		totlayout.addWidget(vp);
		totlayout.addLayout(blayout);
		setLayout(totlayout);

		vp.load(ms);
		
        
		
		
		bPlayStop.clicked.connect(this, "actionPlayStop()");
		bRewind.clicked.connect(this, "actionRewind()");
		
		timer.setSingleShot(false);
		timer.timeout.connect(this, "tick()");
		
		
		// 50 ms gives about twenty slider updates per second.
		timer.start(50);
		
		// The button is labelled Start at first, since nothing plays until it is clicked.
		setPlayIcon(false);
	}
	
	public void tick() {
		if(vp.isPlaying()) {
			// Multiplying before dividing keeps the fraction from truncating to 0; for example,
			// 30000 ms played of 120000 ms gives 1000*30000/120000 = 250.
			slider.setValue((int)(1000*vp.currentTime()/vp.totalTime()));
		}
	}

	private void setPlayIcon(boolean playing) {
		if(playing) {
			bPlayStop.setText("Stop");
		} else {
			bPlayStop.setText("Start");
		}
	}

	public void actionPlayStop(){
		boolean playing=vp.isPlaying();
		if(playing) {
			vp.pause();
		} else {
			vp.play();
		}
		// Uses the state read before toggling, so the label shows the new state: Stop while
		// playing, Start while paused.
		setPlayIcon(!playing);
	}
	
	public void actionRewind(){
		vp.seek(0);
		// The slider is reset directly because tick moves it only while the video is playing.
		slider.setValue(0);
	}

	@Override
	@QtBlockedSlot
	protected void closeEvent(QCloseEvent event) {
		super.closeEvent(event);
		// The timer is stopped first so tick no longer queries the player being torn down.
		timer.stop();
    	vp.stop();
        vp.setVisible(false);
        // The source is unloaded before the temp file is deleted, so the player no longer refers
        // to that file.
        vp.load(null);
        tempFile.delete();
	}
	
	
	/**
	 * Demo code
	 */
	public static void main(String[] args) {
		
        // Demo: opens two players on one object, each downloading its own temp copy.
        QApplication.initialize(QtProgramInfo.programName, args);
        QCoreApplication.setApplicationName(QtProgramInfo.programName);
      
        DocumentObjectVideo ob=new DocumentObjectVideo();
        LabstoryDocument doc=new LabstoryDocument(new DocumentInfo());
        
        VideoSectionPlayer demo=new VideoSectionPlayer(doc, ob);
        demo.show();
        VideoSectionPlayer demo2=new VideoSectionPlayer(doc, ob);
        demo2.show();

        QApplication.execStatic();
	}
	
	
	
}
