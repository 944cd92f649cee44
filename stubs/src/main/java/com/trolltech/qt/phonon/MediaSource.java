// Stand-in for Qt Jambi 4 (com.trolltech.qt.phonon.MediaSource): a media file; its name is not kept.
package com.trolltech.qt.phonon;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class MediaSource {
	public MediaSource(String file) {}
}
