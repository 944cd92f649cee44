/*
 * Forwards every RandomAccessible call to one RandomAccessFile, so all reads, all writes and both
 * streams share its file pointer. Values are big-endian, as RandomAccessFile writes them. sync
 * forces written data to the device through the file descriptor. flush has nothing to do, since
 * RandomAccessFile keeps no buffer in Java.
 */
package org.pelretra.labnote.client.revfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * RandomAccessible over a file. The streams are unbuffered and move the file pointer.
 */
public class RandomAccessibleFile implements RandomAccessible {

	private final RandomAccessFile raf;

	/** @param mode as for RandomAccessFile, e.g. "r" or "rw" */
	public RandomAccessibleFile(File f, String mode) throws IOException {
		raf = new RandomAccessFile(f, mode);
	}

	public void sync() throws IOException {
		raf.getFD().sync();
	}

	public void flush() throws IOException {
	}

	public void close() throws IOException {
		raf.close();
	}

	/**
	 * Signed, and throws EOFException at the end of the file, whereas read returns -1.
	 */
	public int readByte() throws IOException {
		return raf.readByte();
	}

	public int read() throws IOException {
		return raf.read();
	}

	public int read(byte[] buffer) throws IOException {
		return raf.read(buffer);
	}

	public int read(byte[] buffer, int off, int len) throws IOException {
		return raf.read(buffer, off, len);
	}

	public long skipBytes(long n) throws IOException {
		long pos = raf.getFilePointer();
		// Clamps the target to the range from pos to length. For example, pos=100, length=150 and
		// n=80 go to 150 and return 50. A negative n counts as 0, and a pointer already past the
		// end stays where it is.
		long to = Math.min(pos + Math.max(n, 0), raf.length());
		raf.seek(Math.max(to, pos));
		return raf.getFilePointer() - pos;
	}

	public void writeByte(int value) throws IOException {
		raf.writeByte(value);
	}

	public void write(byte[] buffer) throws IOException {
		raf.write(buffer);
	}

	public void write(byte[] buffer, int off, int len) throws IOException {
		raf.write(buffer, off, len);
	}

	public void writeInt(int value) throws IOException {
		raf.writeInt(value);
	}

	public void writeLong(long value) throws IOException {
		raf.writeLong(value);
	}

	public int readInt() throws IOException {
		return raf.readInt();
	}

	public long readLong() throws IOException {
		return raf.readLong();
	}

	public long getFilePointer() throws IOException {
		return raf.getFilePointer();
	}

	public void seek(long pos) throws IOException {
		raf.seek(pos);
	}

	public long length() throws IOException {
		return raf.length();
	}

	/**
	 * Closing the returned stream does not close the file, since InputStream.close does nothing
	 * unless it is overridden.
	 */
	public InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				return raf.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return raf.read(b, off, len);
			}
		};
	}

	/**
	 * Likewise, closing this stream leaves the file open.
	 */
	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				raf.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				raf.write(b, off, len);
			}
		};
	}
}
