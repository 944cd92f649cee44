// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.VideoPlayer): a player's state; no video is played.
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class VideoPlayer extends QWidget {
	private final MediaObject media = new MediaObject();

	public void load(MediaSource s) { media.setCurrentSource(s); }
	public void play() { media.play(); }
	public void pause() { media.pause(); }
	public void stop() { media.stop(); }
	public void seek(long ms) { media.seek(ms); }
	public boolean isPlaying() { return media.state() == Phonon.State.PlayingState; }
	public long currentTime() { return media.currentTime(); }
	/**
	 * Always 0 here, unlike Phonon, which reports the media's length.
	 */
	public long totalTime() { return media.totalTime(); }
}
