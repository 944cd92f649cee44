/*
 * Supplies a blob's bytes as a fresh stream and releases its backing store through cleanup.
 */
package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.io.InputStream;

public interface BlobDataSource {
	public InputStream getInputStream() throws IOException;
	public void cleanup() throws IOException;
}
