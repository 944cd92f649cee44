package org.pelretra.labnote.client.revfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface that describes a random-access file.
 */
public abstract interface RandomAccessible {
    /**
     * @see RandomAccessFile
     */
	void sync()throws IOException;
    /**
     * @see RandomAccessFile
     */
	void flush()throws IOException;
    /**
     * @see RandomAccessFile
     */
	void close()throws IOException;
    /**
     * @see RandomAccessFile
     */
	int readByte()throws IOException;
    /**
     * @see RandomAccessFile
     */
	int read()throws IOException;
    /**
     * @see RandomAccessFile
     */
	int read(byte[] buffer)throws IOException;
    /**
     * @see RandomAccessFile
     */
	int read(byte[] buffer, int off, int len)throws IOException;
    /**
     * @see RandomAccessFile
     */
	long skipBytes(long n)throws IOException;
    /**
     * @see RandomAccessFile
     */
	void writeByte(int value)throws IOException;
    /**
     * @see RandomAccessFile
     */
    void write(byte[] buffer)throws IOException;
    /**
     * @see RandomAccessFile
     */
    void write(byte[] buffer, int off, int len)throws IOException;
    /**
     * @see RandomAccessFile
     */
	void writeInt(int value)throws IOException;
    /**
     * @see RandomAccessFile
     */
	void writeLong(long value)throws IOException;
    /**
     * @see RandomAccessFile
     */
	int readInt()throws IOException;
    /**
     * @see RandomAccessFile
     */
	long readLong()throws IOException;
    /**
     * @see RandomAccessFile
     */
	long getFilePointer()throws IOException;
    /**
     * @see RandomAccessFile
     */
	void seek(long pos)throws IOException;
    /**
     * @see RandomAccessFile
     */
	long length()throws IOException;
    /**
     * @return an inputstream starting at the current pointer, and extending to the end of the file.
     */
	InputStream getInputStream();
    /**
     * @return an outputstream starting at the current pointer; new data will be inserted into the file
     */
	OutputStream getOutputStream();
}
