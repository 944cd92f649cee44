// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.MediaObject): a player's state machine; no sound is played.
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class MediaObject extends QObject {
	public final QSignalEmitter.Signal1<Long> tick = new QSignalEmitter.Signal1<Long>();
	private Phonon.State state = Phonon.State.StoppedState;
	private MediaSource source;
	private long time;

	public Phonon.State state() { return state; }
	public void setCurrentSource(MediaSource s) { source = s; time = 0; state = Phonon.State.StoppedState; }
	/**
	 * The interval is ignored and tick is never emitted here, unlike Phonon, which emits tick
	 * during playback.
	 */
	public void setTickInterval(int ms) {}
	public void play() { if (source != null) state = Phonon.State.PlayingState; }
	public void pause() { if (state == Phonon.State.PlayingState) state = Phonon.State.PausedState; }
	public void stop() { state = Phonon.State.StoppedState; time = 0; }
	public void seek(long ms) { time = ms; }
	public long currentTime() { return time; }
	public long totalTime() { return 0; }
}
