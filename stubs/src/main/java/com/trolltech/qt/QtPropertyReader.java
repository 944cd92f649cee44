// Stand-in for Qt Jambi 4 (com.trolltech.qt.QtPropertyReader): a marker annotation.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface QtPropertyReader {
	String name() default "";
}
