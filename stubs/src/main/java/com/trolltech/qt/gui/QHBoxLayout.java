// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QHBoxLayout): a row.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QHBoxLayout extends QBoxLayout {}
