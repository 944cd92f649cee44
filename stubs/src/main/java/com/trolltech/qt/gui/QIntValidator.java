// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QIntValidator): an integer validator.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QIntValidator extends QValidator {}
