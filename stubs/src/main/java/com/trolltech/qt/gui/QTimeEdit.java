// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTimeEdit): a time editor.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTimeEdit extends QDateTimeEdit {}
