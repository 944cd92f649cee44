package org.pelretra.labnote.testing;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Sleeps a little on every write, to emulate a slow network (about 100 kB/s).
 */
public class SlowOutputStream extends FilterOutputStream {

	public SlowOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		pause(1);
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The pause comes before the bytes are passed on.
		pause(len);
		out.write(b, off, len);
	}

	/** Sleeps 1 ms, plus 1 ms per 100 bytes. */
	static void pause(int bytes) throws IOException {
		try {
			// Integer division: 250 bytes sleep 1 + 2 = 3 ms, and 99 bytes only 1 ms. Negative
			// counts are treated as 0.
			Thread.sleep(1 + Math.max(bytes, 0) / 100);
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the interruption reported as an IOException,
			// which stream callers already handle.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
	}
}
