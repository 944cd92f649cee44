/*
 * Replaces System.out and System.err with streams that copy each byte to the console stream they
 * replaced and to one shared file.
 */
package org.pelretra.labnote.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class SystemOutFileLogger {

    public static void logToFile(File f) throws IOException {
        final PrintStream pwFile = new PrintStream(f);
        // The old streams are captured before the swap, so each copy writes to them rather than
        // looping back into itself.
        final PrintStream olderr = System.err;
        final PrintStream oldout = System.out;

        OutputStream newErr = new OutputStream() {
            public void write(byte[] b, int off, int len) throws IOException {
                olderr.write(b, off, len);
                pwFile.write(b, off, len);
                // Array writes are flushed to the file at once, while single-byte writes below are
                // left to later flushes.
                pwFile.flush();
            }

            public void write(int b) throws IOException {
                olderr.write(b);
                pwFile.write(b);
            }
        };
        OutputStream newOut = new OutputStream() {
            public void write(byte[] b, int off, int len) throws IOException {
                oldout.write(b, off, len);
                pwFile.write(b, off, len);
                pwFile.flush();
            }

            public void write(int b) throws IOException {
                oldout.write(b);
                pwFile.write(b);
            }
        };

        System.setOut(new PrintStream(newOut));
        System.setErr(new PrintStream(newErr));
    }

}
