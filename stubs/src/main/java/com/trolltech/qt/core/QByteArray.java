// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QByteArray): bytes.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QByteArray {
	private final byte[] b;

	/**
	 * Keeps the caller's array itself, while Jambi copies the bytes.
	 */
	public QByteArray(byte[] b) { this.b = b; }
	public byte at(int i) { return b[i]; }
	public int size() { return b.length; }
	public byte[] toByteArray() { return b; }
	@Override public String toString() { return new String(b, java.nio.charset.StandardCharsets.UTF_8); }
}
