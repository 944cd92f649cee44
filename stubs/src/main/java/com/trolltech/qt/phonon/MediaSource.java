// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.MediaSource): a media file.
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class MediaSource {
	private final String file;

	public MediaSource(String file) { this.file = file; }
	public String fileName() { return file; }
}
