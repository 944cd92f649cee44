// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QItemSelection): a selection (the argument type of selectionChanged).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QItemSelection {}
