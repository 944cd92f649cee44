/*
 * Echoes every byte read from the wrapped stream to standard output, one line per byte.
 */
package org.pelretra.labnote.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes bytes through and prints each one read to System.out.
 */
public class LoggingInputStream extends FilterInputStream {

	public LoggingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		// End of stream, -1, prints nothing.
		if (b != -1)
			System.out.println("in: " + b);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		for (int i = 0; i < n; i++)
			System.out.println("in: " + (b[off + i] & 0xff));
		return n;
	}
}
