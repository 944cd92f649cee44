// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.Path): a connection from a media object to an output.
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class Path {
	public boolean reconnect(MediaObject m, AudioOutput o) { return true; }
}
