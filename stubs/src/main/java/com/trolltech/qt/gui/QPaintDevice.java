// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPaintDevice): a paint device with a size.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public abstract class QPaintDevice implements QPaintDeviceInterface {}
