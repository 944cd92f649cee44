// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QHideEvent): a widget was hidden.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QHideEvent extends QEvent {}
