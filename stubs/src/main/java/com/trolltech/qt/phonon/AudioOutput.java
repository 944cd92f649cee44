// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.AudioOutput): a silent audio output.
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class AudioOutput extends QObject {
	public AudioOutput() {}
	public AudioOutput(Phonon.Category c) {}
}
