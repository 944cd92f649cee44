/*
 * Serves blob bytes from a local file, opening a new stream on each call; cleanup deletes the file
 * only when the deleteOnExit flag was set at construction.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlobDataSourceFile implements BlobDataSource {

	private boolean deleteOnExit = false;
	private File file;
	
	public BlobDataSourceFile(File file, boolean deleteOnExit) {
		this.file=file;
		this.deleteOnExit=deleteOnExit;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
	
	public long getSize() {
		return file.length();
	}

	public String toString() {
		return file.toString();
	}

	public void cleanup() throws IOException {
		if(deleteOnExit)
			file.delete();
	}

}
