/*
 * Reads the queued streams one after another as a single stream. Each read goes to the head of the
 * queue, and a stream that reports end of input is removed and closed before reading moves on to
 * the next one.
 */
package org.pelretra.labnote.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class JoinedInputStream extends InputStream {

    private LinkedList<InputStream> streams = new LinkedList<>();

    public void addStream(InputStream s) {
        streams.add(s);
    }

    public int read() throws IOException {
        while (!streams.isEmpty()) {
            InputStream is = streams.getFirst();
            int result = is.read();
            if (result != -1) {
                return result;
            } else {
                // Removing the stream before closing it means a close that throws still leaves the
                // exhausted stream out of the queue.
                streams.remove();
                is.close();
            }
        }
        return -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (b.length == 0) return 0;
        while (!streams.isEmpty()) {
            InputStream is = streams.getFirst();
            int read = is.read(b, off, len);
            if (read != -1) {
                return read;
            } else {
                streams.remove();
                is.close();
            }
        }
        return -1;
    }
}
