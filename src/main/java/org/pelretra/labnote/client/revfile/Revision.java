/*
 * Holds one commit: its time, committer and device, plus the blob ids of its files and of the
 * revisions it derives from. toByteArray writes these in a fixed binary layout, and the stream
 * constructor reads them back in the same order, so the two must change together. When no id is
 * given, the id is the SHA-1 of that layout tagged "re", so equal content gives equal ids.
 */
package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;

/**
 * Represents a tree of objects, and the previous {@link Revision}s from which it derives.
 * A parent revision can be thought of as a back-pointer in the commit chain.
 * The id of a revision is the sha1 of its content.
 */
public class Revision {
    private long timestamp;
    private String committer;
    private String device;
    private BlobID[] files;
    /**
     * Parent revision ids; empty for a revision with no parent.
     */
    private BlobID[] derives;
    private BlobID id;

    /**
     * Create a new revision
     * @param id the id of the revision, or null if it should be computed
     * @param derives the parent revisions
     */
    public Revision(BlobID id, long timestamp, String comitter, String device,
            Collection<BlobID> files, Collection<BlobID> derives) {
        this.timestamp = timestamp;
        this.committer = comitter;
        this.device = device;
        // Copying to arrays keeps later changes to the caller's collections out of this revision.
        this.files = files.toArray(new BlobID[] {});
        this.derives = derives.toArray(new BlobID[] {});
        // The id is hashed only after every field is set, because toByteArray reads them all.
        if (id == null) {
            byte[] b = this.toByteArray();
            id = BlobID.computeFromData("re", b);
        }
        this.id = id;
    }

    public List<BlobID> getDerives(){
    	// Returns a new list on each call, so changing it leaves this revision untouched.
    	LinkedList<BlobID> list=new LinkedList<BlobID>();
    	for(BlobID pos:derives) list.add(pos);
    	return list;
    }
    public List<BlobID> getFiles(){
    	LinkedList<BlobID> list=new LinkedList<BlobID>();
    	for(BlobID pos:files) list.add(pos);
    	return list;
    }
    public BlobID getCurrentRevision() {
        return id;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getCommitter() {
        return committer;
    }
    public String getDevice() {
        return device;
    }
    public String toString(){
        return id.toString()+"   #derive:"+derives.length;
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Layout: an 8-byte timestamp, two strings, then a count and 22 bytes per parent id,
            // then a count and 22 bytes per file id; one parent and two files add 4+22+4+44 = 74
            // bytes after the strings.
            dos.writeLong(timestamp);
            LabnoteUtil.writeString(dos, committer);
            LabnoteUtil.writeString(dos, device);
            dos.writeInt(derives.length);
            for (BlobID id : derives)
                id.toStream(dos);
            dos.writeInt(files.length);
            for (BlobID id : files)
                id.toStream(dos);
            dos.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Create revision from stored object
     */
    public Revision(BlobID id, InputStream input) throws IOException {
        // The given id is taken as is and is not recomputed from the content.
        this.id = id;
        DataInputStream dis = new DataInputStream(input);
        timestamp = dis.readLong();
        committer = LabnoteUtil.readString(dis);
        device = LabnoteUtil.readString(dis);
        int numDerivedFrom = dis.readInt();
        LinkedList<BlobID> derivedFrom = new LinkedList<BlobID>();
        for (int i = 0; i < numDerivedFrom; i++)
            derivedFrom.add(BlobID.fromStream(dis));
        int numFiles = dis.readInt();
        LinkedList<BlobID> files = new LinkedList<BlobID>();
        for (int i = 0; i < numFiles; i++)
            files.add(BlobID.fromStream(dis));
        this.derives = derivedFrom.toArray(new BlobID[] {});
        this.files = files.toArray(new BlobID[] {});
        // Closing the wrapper also closes the passed input stream.
        dis.close();
    }

}
