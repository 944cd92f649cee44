/*
 * Modal dialog of tally counters, one row per counter, each with a number field and + and -
 * buttons. Every row is held both in the rows list and in layoutRows; its position in the list
 * decides which of two tick sounds it plays and where its count lands in the result array. The
 * first six rows get one-key shortcuts, and more rows can be added with the Add counter button.
 * runDialog blocks until the dialog closes and returns each row's count in list order, or null
 * unless OK was clicked.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIntValidator;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Phonon;

import java.util.LinkedList;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class QManualCountDialog extends QDialog{

	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private boolean wasOK=false;

	
	/**
	 * Inner (non-static) class so each row can reach the dialog's rows list, layoutRows and
	 * beep().
	 */
	public class RowCounter extends QWidget{
		private QLineEdit tfCount=new QLineEdit();
		private QPushButton bCountUp=new QPushButton("+");
		private QPushButton bCountDown=new QPushButton("-");
		
		public RowCounter(int index){
			tfCount.setValidator(new QIntValidator());
			QHBoxLayout layout=new QHBoxLayout();
			layout.addWidget(tfCount);
			layout.addWidget(bCountUp);
			layout.addWidget(bCountDown);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
			
			//keyboard shortcuts for the first rows
			final String upper="asdfgh";
			final String lower="zxcvbn";
			// index is the number of rows existing when this row is created. Example: index 2
			// gives 'd' to count up and 'c' to count down; rows from index 6 on get no shortcut.
			if(index<upper.length()){
				bCountUp.setShortcut(""+upper.charAt(index));
				bCountDown.setShortcut(""+lower.charAt(index));
				bCountUp.setText("+ ("+upper.charAt(index)+")");
				bCountDown.setText("- ("+lower.charAt(index)+")");	
			}
			bCountUp.clicked.connect(this, "countUp()");
			bCountDown.clicked.connect(this, "countDown()");
			
			setCount(0);
		}
		
		public int getCount(){
			// QIntValidator still allows an empty field or a lone sign, which count as zero.
			try {
				return Integer.parseInt(tfCount.text());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		public void setCount(int c){
			tfCount.setText(""+c);
		}
		
		public void countUp(){
			setCount(getCount()+1);
			// The sound is chosen by the row's current list position, not by the index it was
			// created with.
			beep(rows.indexOf(this));
		}
		public void countDown(){
			setCount(getCount()-1);
			beep(rows.indexOf(this));
		}
		
		/**
		 * After removal, later rows move up one place in rows, which changes their sound and their
		 * slot in the result, while their shortcut letters stay as assigned at creation.
		 */
		public void actionDelete(){
			layoutRows.removeWidget(this);
			rows.remove(this);
			this.setVisible(false);
			layoutRows.removeWidget(this);
		}

	}
	
	
	/**
	 * Creation order; this order defines the index of each count returned by runDialog.
	 */
	private LinkedList<RowCounter> rows=new LinkedList<RowCounter>();
	private final QVBoxLayout layoutRows=new QVBoxLayout();
	private MediaObject soundTickA=new MediaObject();
	private MediaObject soundTickB=new MediaObject();
	private QPushButton bAddCounter=new QPushButton(tr("Add counter"));
	
	public QManualCountDialog(){
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");
		bOK.setDefault(true);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bAddCounter);
		blayout.addStretch();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);
		
		// The stretch keeps the counter rows at the top and pushes the buttons to the bottom as
		// the dialog grows.
		QVBoxLayout hlayout=new QVBoxLayout();
		hlayout.addLayout(layoutRows);		
		hlayout.addStretch();
		hlayout.addLayout(blayout);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addLayout(hlayout);
		vlayout.addLayout(blayout);
		
		setLayout(vlayout);
		setModal(true);
		QtLabstoryResource.setWindowIcon(this);
		
		MediaSource srcSoundA=new MediaSource("classpath:org/pelretra/labnote/qtclient/resource/tick1.mp3");
		MediaSource srcSoundB=new MediaSource("classpath:org/pelretra/labnote/qtclient/resource/tick2.mp3");
		soundTickA.setCurrentSource(srcSoundA);
		soundTickB.setCurrentSource(srcSoundB);
		// One output device is shared by both tick sounds.
		AudioOutput audio=new AudioOutput();
		Phonon.createPath(soundTickA, audio);
		Phonon.createPath(soundTickB, audio);
		
		// One counter exists from the start, so the dialog never opens with no rows.
		addCounter();
		bAddCounter.clicked.connect(this, "addCounter()");
		
		setWindowTitle(tr("Manual counting"));
		show();
	}
	
	public void addCounter(){
		RowCounter row=new RowCounter(rows.size());
		rows.add(row);
		layoutRows.addWidget(row);
	}
	
	/**
	 * Play a tick sound; alternating rows get different sounds
	 */
	public void beep(int id){
		// Both sounds are stopped so only one tick is heard at a time, even when rows are clicked
		// quickly.
		soundTickA.stop();
		soundTickB.stop();
		// Rows 0, 2, 4 and so on play tick A; rows 1, 3, 5 play tick B.
		if(id%2==0){
			soundTickA.play();
		}else{
			soundTickB.play();
		}
	}
	
	
	/**
	 * The user clicked OK - remember choice
	 */
	public void actionOK(){
		wasOK=true;
		close();
	}

	
	
	
	/**
	 * Show the dialog.
	 * @return The count of each row, or null if canceled
	 */
	public static int[] runDialog(){
		QManualCountDialog w=new QManualCountDialog();
		w.exec();
		if(w.wasOK){
			// Sized when OK was clicked, so rows added during the session are included.
			int[] is=new int[w.rows.size()];
			for(int i=0;i<is.length;i++){
				is[i]=w.rows.get(i).getCount();
			}
			return is;
		}else{
			return null;
		}
	}
	
	
    public static void main(String[] args) {
        QApplication.initialize(args);
        runDialog();
        QTutil.execStaticQApplication();
    }
	
	
}
