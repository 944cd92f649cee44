package org.pelretra.labnote.testing;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sleeps a little on every read, to emulate a slow network.
 */
public class SlowInputStream extends FilterInputStream {

	public SlowInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		// A single-byte read pauses before reading.
		SlowOutputStream.pause(1);
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// The pause follows the read and counts only the bytes actually read. At end of stream n
		// is -1, which pause treats as 0, so the pause is still 1 ms.
		int n = in.read(b, off, len);
		SlowOutputStream.pause(n);
		return n;
	}
}
