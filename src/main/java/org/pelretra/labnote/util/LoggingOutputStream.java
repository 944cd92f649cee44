/*
 * Forwards every byte to the wrapped stream unchanged, first printing each one to System.out as an
 * unsigned value from 0 to 255, one line per byte.
 */
package org.pelretra.labnote.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes through and prints each one written to System.out.
 */
public class LoggingOutputStream extends FilterOutputStream {

	public LoggingOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		System.out.println("out: " + (b & 0xff));
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++)
			System.out.println("out: " + (b[off + i] & 0xff));
		out.write(b, off, len);
	}
}
