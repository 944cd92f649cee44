// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QShowEvent): a widget was shown.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QShowEvent extends QEvent {}
