/*
 * Tracks one download as a Task by counting the bytes written against the expected total length,
 * and marks the task finished when downloadComplete is called.
 */
package org.pelretra.labnote.client.connection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.pelretra.labnote.client.Task;

public class Download extends Task {
	private OutputStream os;
	private long writtenLength = 0;
	private File file;
	private final long totLength;

	public Download(TaskListener listener, long totalLength, File file) throws IOException {
		super(listener);
		this.file = file;
		this.totLength = totalLength;

	}

	public void downloadComplete() throws IOException {
		taskFinished();
	}

	public void write(int c) throws IOException {
		os.write(c);
		writtenLength++;
	}

	public void write(byte[] buf, int len) throws IOException {
		os.write(buf, 0, len);
		writtenLength += len;
	}

	/**
	 * A fraction, not a percent: 512 of 2048 bytes gives 0.25, and a zero total gives NaN or
	 * Infinity.
	 */
	public double getPercentage() {
		return (double) writtenLength / (double) totLength;
	}

	public File getFile() {
		return file;
	}

}
