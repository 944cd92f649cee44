/*
 * Modal timer dialog that keeps a duration in four editable fields (hours, minutes, seconds,
 * milliseconds) and can count it up or down in 100 ms steps. The fields are the only store of the
 * running value: each tick reads them through getDuration, adjusts the total and writes it back
 * through setDuration, so edits made while counting are picked up. When a countdown reaches zero,
 * a second repeating timer replays a beep every 700 ms until the start/stop button is pressed,
 * which puts back the value saved when the countdown began. runDialog blocks until the dialog
 * closes, stops both timers and returns the field value only if OK was clicked.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Phonon;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class QDurationDialog extends QDialog{

	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private final String strCountUp=tr("Count up");
	private final String strCountDown=tr("Count down");
	/**
	 * Field value at the moment a countdown started; written back when the user silences the
	 * alarm.
	 */
	private long wasDuration;
	private QPushButton bStartCount=new QPushButton();
	private boolean wasOK=false;
	private QLineEdit tfHours=new QLineEdit();
	private QLineEdit tfMinutes=new QLineEdit();
	private QLineEdit tfSeconds=new QLineEdit();
	private QLineEdit tfMilliSeconds=new QLineEdit();
	private QTimer timerCounting=new QTimer();
	private QTimer timerBeeping=new QTimer();
	private MediaObject soundBeep=new MediaObject();
	private boolean countUp;

	
	public QDurationDialog(long duration, boolean countUp){
		this.countUp=countUp;
		timerCounting.setSingleShot(false);
		timerCounting.timeout.connect(this, "tick()");
		setDuration(duration);
		
		// Neither timer is running yet, so this picks the Count up or Count down label.
		setCountButtonText();

		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");
		bStartCount.clicked.connect(this, "actionStartCount()");

		bOK.setDefault(true);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);
		blayout.addStretch();
		blayout.addWidget(bStartCount);
		
		
		QHBoxLayout hlayout=new QHBoxLayout();
		hlayout.addLayout(QTutil.withLabel(null, tfHours, tr("hours")));
		hlayout.addLayout(QTutil.withLabel(null, tfMinutes, tr("minutes")));
		hlayout.addLayout(QTutil.withLabel(null, tfSeconds, tr("seconds")));
		hlayout.addLayout(QTutil.withLabel(null, tfMilliSeconds, tr("ms")));
		
		tfHours.setMaximumWidth(50);
		tfMinutes.setMaximumWidth(30);
		tfSeconds.setMaximumWidth(30);
		tfMilliSeconds.setMaximumWidth(40);

		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addLayout(hlayout);
		vlayout.addLayout(blayout);
		
		setLayout(vlayout);
		setModal(true);
		QtLabstoryResource.setWindowIcon(this);
		setWindowTitle(tr("Timer"));
		show();

		
		
		///// insert beep sound	
		String soundPath="classpath:org/pelretra/labnote/qtclient/resource/timerbeep.mp3";
		MediaSource src=new MediaSource(soundPath);
		soundBeep.setCurrentSource(src);
		AudioOutput audio=new AudioOutput();
		Phonon.createPath(soundBeep, audio);
		timerBeeping.timeout.connect(this, "beep()");
		timerBeeping.setInterval(700);
		timerBeeping.setSingleShot(false);
	}
	
	
	private void setCountButtonText(){
		// While either timer runs the button acts as a stop button, so its label must say so.
		if(timerCounting.isActive() || timerBeeping.isActive()){
			bStartCount.setText("Stop");
		}else{
			if(countUp){
				bStartCount.setText(strCountUp);
			}else{
				bStartCount.setText(strCountDown);
			}
		}
	}
	

	public void beep(){
		// Stopping first makes each call restart the clip from the beginning rather than leave a
		// still-playing beep untouched.
		soundBeep.stop();
		soundBeep.play();
	}
	
	public void tick(){
		// Example counting up: fields at 59 s 950 ms give 59950 + 100 = 60050, which setDuration
		// shows as 0 h 1 min 0 s 50 ms. Counting down from 50 ms gives -50, which is clamped to 0
		// and triggers the alarm.
		long dur=getDuration();
		if(countUp){
			dur=dur+100;
		}else{
			dur=dur-100;
			if(dur<=0){
				timerCounting.stop(); //clock should only run until 0
				dur=0;
				beep();
				// The first beep is played directly above so the alarm does not wait a full 700 ms
				// interval.
				timerBeeping.start(); //keep beeping until stopped
				setCountButtonText();
			}
		}
		setDuration(dur);
	}
	
	
	public void actionStartCount(){
		// Checked before the counting timer because tick() has already stopped counting once the
		// alarm runs; this branch only ends the alarm and restores the start value.
		if(timerBeeping.isActive()){
			//in case running and beeping, stop it
			timerBeeping.stop();
			setDuration(wasDuration);
			
		}else{
			//start or stop now
			if(!timerCounting.isActive()){
				if(!countUp){
					// Only countdowns record a start value, and only countdowns can start the
					// alarm that restores it.
					wasDuration=getDuration();
				}
				timerCounting.setInterval(100);
				timerCounting.start();
			}else{
				timerCounting.stop();
			}
		}
		
		setCountButtonText();
	}

	
	
	
	/**
	 * The user clicked OK - remember choice
	 */
	public void actionOK(){
		wasOK=true;
		close();
	}
	
	
	public static Long runDialog(){
		// Default: start at zero and count up.
		return runDialog(0,true);
	}
    public static Long runDialog(long time,boolean countUp){
    	QDurationDialog w=new QDurationDialog(time,countUp);
    	w.exec();
    	// Counting and beeping end with the dialog.
    	w.timerCounting.stop();
    	w.timerBeeping.stop();
    	if(w.wasOK){
    		// Reads the fields again, so the value returned is whatever the fields show at
    		// closing, including edits.
    		return w.getDuration();
    	}else{
    		return null;
    	}
    }
	
    public static void main(String[] args) {
        QApplication.initialize(args);
        runDialog();
        QTutil.execStaticQApplication();
    }

    
    
    /**
     * Get duration which is in the fields
     */
    public long getDuration(){
    	// An empty field counts as zero; non-numeric text throws NumberFormatException, which
    	// also reaches tick() and runDialog().
    	long numHours=fieldValue(tfHours);
    	long numMin=fieldValue(tfMinutes);
    	long numSec=fieldValue(tfSeconds);
    	long numMSec=fieldValue(tfMilliSeconds);
    	// Example: 1 h 2 min 3 s 4 ms gives ((60+2)*60+3)*1000+4 = 3723004. Fields are not
    	// range-checked, so 90 minutes is accepted and is split into 1 h 30 min by the next
    	// setDuration.
    	return ((numHours*60+numMin)*60+numSec)*1000+numMSec;
    }

    private static long fieldValue(QLineEdit tf){
    	// Integer.parseInt limits each field to the int range before the value is widened to long.
    	return tf.text().isEmpty() ? 0 : Integer.parseInt(tf.text());
    }

    
    /**
     * Extract time values from an absolute duration
     */
    public void setDuration(long duration){
    	// Example: 3723004 ms gives 1 h with 123004 left, then 2 min with 3004 left, then 3 s and
    	// 4 ms.
    	long numHours=duration/1000/60/60;
    	long remainderAfterHours=duration-(numHours*1000*60*60);
    	long numMin=remainderAfterHours/1000/60;
    	long remainderAfterMin=remainderAfterHours-(numMin*1000*60);
    	long numSec=remainderAfterMin/1000;
    	tfHours.setText(""+numHours);
    	tfMinutes.setText(""+numMin);
    	tfSeconds.setText(""+numSec);
    	tfMilliSeconds.setText(""+(remainderAfterMin-numSec*1000));    	
    }

}
