/*
 * Storage backend for documents, addressed by DocumentID, and their binary blobs and revisions,
 * addressed by BlobID. It covers creating, reading, listing and removing documents, storing and
 * streaming blobs, committing or reverting local changes, checking out or deleting revisions, and
 * reading revision metadata. init receives the Client instance. Every method except
 * getDocumentInfo declares IOException.
 */
package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

public interface DocumentStorage {
    public boolean documentExists(DocumentID e) throws IOException;
    public void createDocument(DocumentID did) throws IOException;
    public LabstoryDocument getDocument(DocumentID documentID) throws IOException;
    /**
     * Unlike the one-argument form, this overload also takes a BlobID naming a revision.
     */
    public LabstoryDocument getDocument(DocumentID documentID, BlobID blobID) throws IOException;
    public void storeBlob(DocumentID documentID, BlobID blobID, long length, InputStream is) throws IOException;
    public Set<DocumentID> getDocumentIDs() throws IOException;
    public boolean isModified(DocumentID documentID) throws IOException;
    public boolean commitChanges(AuthorID author, String comment, DocumentID documentID) throws IOException;
    public InputStream getBlobInputStream(DocumentID documentID, BlobID id) throws IOException;
    public void storeDocumentLocally(LabstoryDocument doc) throws IOException;
    public Collection<BlobID> getBlobIDs(DocumentID docID)  throws IOException;
    public void deleteRevision(DocumentID docID, BlobID revision) throws IOException;
    public void init(Client client) throws IOException;
    public void removeDocument(DocumentID did) throws IOException;
    public RevisionStatus getRevisionStatus(DocumentID documentID) throws IOException;
    public DocumentInfo getDocumentInfo(DocumentID documentID);
    public void checkoutRevision(DocumentID docID, BlobID blobID) throws IOException;
    public void finishDocument(DocumentID docID) throws IOException;
    public boolean revertChanges(DocumentID docID) throws IOException;
    public Map<BlobID, Revision> getIdRevisionMap(DocumentID docID) throws IOException;
    public Revision getRevision(DocumentID docID, BlobID blobID) throws IOException;
}
