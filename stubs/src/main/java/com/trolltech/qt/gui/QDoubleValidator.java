// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QDoubleValidator): a number validator.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QDoubleValidator extends QValidator {}
