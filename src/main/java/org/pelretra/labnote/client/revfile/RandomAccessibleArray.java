/*
 * Keeps a growable file in memory. arr holds the bytes, length marks how many of them are content,
 * and pos is the shared read/write pointer. Every read, write and seek moves pos, and so do both
 * streams. Multi-byte values are big-endian, the same layout RandomAccessFile uses, so data
 * written here reads back identically through RandomAccessibleFile. sync, flush and close do
 * nothing, since nothing lives outside memory.
 */
package org.pelretra.labnote.client.revfile;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * RandomAccessible kept in a byte array that grows as needed. The streams move the pointer.
 */
public class RandomAccessibleArray implements RandomAccessible {

	private byte[] arr;
	/**
	 * Content size; the bytes of arr beyond it are spare capacity and are always zero.
	 */
	private int length;
	private int pos;

	public RandomAccessibleArray() {
		arr = new byte[1024];
	}

	/** Uses the given array as content, without copying it. */
	public RandomAccessibleArray(byte[] arr) {
		this.arr = arr;
		// Writes inside the array change the caller's array; once ensure grows it, a copy is used
		// instead.
		length = arr.length;
	}

	/** The backing array; only the first length() bytes are content. */
	public byte[] getLowlevelArray() {
		return arr;
	}

	public void sync() {
	}

	public void flush() {
	}

	public void close() {
	}

	public int readByte() throws IOException {
		int b = read();
		if (b == -1)
			throw new EOFException();
		// Returned as a signed value from -128 to 127; readInt and readLong mask it back to 0-255.
		return (byte) b;
	}

	public int read() {
		return pos < length ? arr[pos++] & 0xff : -1;
	}

	public int read(byte[] buffer) {
		return read(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int off, int len) {
		if (len == 0)
			return 0;
		if (pos >= length)
			return -1;
		int n = Math.min(len, length - pos);
		System.arraycopy(arr, pos, buffer, off, n);
		pos += n;
		return n;
	}

	public long skipBytes(long n) {
		int old = pos;
		// Clamped between pos and length. For example, pos=10, length=15 and n=20 move to 15 and
		// return 5. A negative n, or a pos already past length, leaves pos unchanged and returns
		// 0.
		pos = (int) Math.max(pos, Math.min(length, pos + n));
		return pos - old;
	}

	public void writeByte(int value) {
		ensure(pos + 1);
		arr[pos++] = (byte) value;
		length = Math.max(length, pos);
	}

	public void write(byte[] buffer) {
		write(buffer, 0, buffer.length);
	}

	public void write(byte[] buffer, int off, int len) {
		ensure((long) pos + len);
		System.arraycopy(buffer, off, arr, pos, len);
		pos += len;
		length = Math.max(length, pos);
	}

	public void writeInt(int value) {
		for (int s = 24; s >= 0; s -= 8)
			writeByte(value >>> s);
	}

	public void writeLong(long value) {
		for (int s = 56; s >= 0; s -= 8)
			writeByte((int) (value >>> s));
	}

	public int readInt() throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (readByte() & 0xff);
		return v;
	}

	public long readLong() throws IOException {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (readByte() & 0xff);
		return v;
	}

	public long getFilePointer() {
		return pos;
	}

	public void seek(long p) throws IOException {
		// Seeking past length is allowed. Reads there return -1, and a write there leaves the gap
		// before it as zeros.
		if (p < 0 || p > Integer.MAX_VALUE)
			throw new IOException("Bad position: " + p);
		pos = (int) p;
	}

	public long length() {
		return length;
	}

	/** Grows the array so it holds at least size bytes. */
	private void ensure(long size) {
		if (size > Integer.MAX_VALUE - 8)
			throw new OutOfMemoryError("Array too large");
		if (size > arr.length)
			arr = Arrays.copyOf(arr, (int) Math.max(size, Math.min(2L * arr.length + 16, Integer.MAX_VALUE - 8)));
	}

	public InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() {
				return RandomAccessibleArray.this.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return RandomAccessibleArray.this.read(b, off, len);
			}
		};
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) {
				writeByte(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				RandomAccessibleArray.this.write(b, off, len);
			}
		};
	}
}
