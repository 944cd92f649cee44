// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.Phonon): media paths, states and categories (no sound is played).
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class Phonon {
	public enum Category { NoCategory, CommunicationCategory }
	public enum State { LoadingState, StoppedState, PlayingState, BufferingState, PausedState, ErrorState }

	public static Path createPath(MediaObject m, AudioOutput o) {
		Path p = new Path();
		p.reconnect(m, o);
		return p;
	}
}
