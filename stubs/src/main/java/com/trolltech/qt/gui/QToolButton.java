// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QToolButton): a tool button.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QToolButton extends QAbstractButton {}
