// Stand-in for Qt Jambi 4 (com.trolltech.qt.QFlags): a set of enum flags.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QFlags<T extends Enum<T>> {
	protected final Set<Object> flags = new HashSet<Object>();

	@SafeVarargs
	public QFlags(T... f) { flags.addAll(Arrays.asList(f)); }

	@SafeVarargs
	public final boolean isSet(T... f) { return flags.containsAll(Arrays.asList(f)); }
}
