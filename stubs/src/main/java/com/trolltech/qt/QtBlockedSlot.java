// Stand-in for Qt Jambi 4 (com.trolltech.qt.QtBlockedSlot): a marker annotation.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface QtBlockedSlot {}
