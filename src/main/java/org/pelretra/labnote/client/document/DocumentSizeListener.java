/*
 * Callback told which document had its size change.
 */
package org.pelretra.labnote.client.document;

public interface DocumentSizeListener {
    public void documentSizeChanged(LabstoryDocument doc);
}
