// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStyleOptionViewItem): style options of a view item.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QStyleOptionViewItem extends QStyleOption {}
