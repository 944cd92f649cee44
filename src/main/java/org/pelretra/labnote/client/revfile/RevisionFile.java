package org.pelretra.labnote.client.revfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

/**
 * Provides read/write access to a RevisionFile, which is a list of objects.
 * Technical notes:
 * The append-only design is not yet complete. Writes to the index are still in-place.
 */
public class RevisionFile extends RevisionFileView {

    private static final int CURRENT_VERSION = 0;

    /**
     * Entry-list blocks start with this value, and object blocks with the reversed value, so a bad
     * seek is detected.
     */
    private static final int magicForEntrylist = 0x11223344;
    private static final int magicForObject = 0x44332211;

    /**
     * The header is 4 magic bytes and a 1-byte version, followed by an 8-byte pointer at offset 5
     * to the first entry list.
     */
    private static final byte[] magicForHeader = new byte[] { 'E', '!', 'f', 'E' };

    //pointer
    private long pointerToLastEntrylistblock = 0;

    //memory-index
    //internal only:
    private Map<BlobID, Long> mapIdPos = new HashMap<BlobID, Long>();
    private Map<BlobID, Revision> mapIdRevision = new HashMap<BlobID, Revision>();

    //physical data storage property
    private int fileVersion;

    // Underlying storage where data is read from/written to
    private RandomAccessible ra;

    /**
     * Construct a new revision file, whose content will be stored in the underlying storage
     */
    public RevisionFile(RandomAccessible ra) throws IOException {
        this.ra = ra;

        boolean isNew = false;
        // An empty storage is treated as new and gets a fresh header with a zero list pointer.
        if (ra.length() == 0) isNew = true;

        if (isNew) {
            //write header in new file
            ra.seek(0);
            ra.write(magicForHeader);
            ra.writeByte(CURRENT_VERSION);
            this.fileVersion = CURRENT_VERSION;
            ra.writeLong(0); //empty pointer to first obj
            pointerToLastEntrylistblock = 0;

        } else {
            ra.seek(0);

            //compare magic
            byte[] compareMagic = new byte[magicForHeader.length];
            ra.read(compareMagic);
            if (!Arrays.equals(compareMagic, magicForHeader))
                throw new IOException("Magic number failed - not a revfile");
            fileVersion = ra.readByte();
            long posToObList = ra.readLong();

            //load index
            readListOfObjects(posToObList);
        }
    }
    private void writeObjectID(BlobID id) throws IOException {
        id.toStream(ra.getOutputStream());
    }
    /**
     * Add entries from a entrylist
     */
    private void readListOfObjects(long pos) throws IOException {
        // A pointer of 0 ends the chain of entry lists.
        if (pos == 0) return;
        // The last block visited stays recorded so the next append can link onto it.
        pointerToLastEntrylistblock = pos;
        ra.seek(pos);

        int magicForEntrylist = ra.readInt();
        if (magicForEntrylist != RevisionFile.magicForEntrylist) {
            throw new IOException("Bad magic for entrylist object: " + magicForEntrylist);
        }
        long posContinued = ra.readLong();
        int numEntry = ra.readInt();
        for (int i = 0; i < numEntry; i++) {
            // Later blocks overwrite earlier positions for the same id, and an id absent from a
            // rewritten full index is dropped.
            BlobID id = BlobID.fromStream(ra.getInputStream());
            long epos = ra.readLong();
            mapIdPos.put(id, epos);
        }

        // The chain is followed recursively, one call per block, so very long chains deepen the
        // stack.
        readListOfObjects(posContinued);
    }
    private void seekEnd() throws IOException {
        ra.seek(ra.length());
    }
    private long getPos() throws IOException {
        return ra.getFilePointer();
    }

    private InputStream getInputStreamForObject(BlobID id) throws IOException {
        Long pos = mapIdPos.get(id);
        if (pos == null) throw new IOException("No such revision: " + id);
        ra.seek(pos);
        int magicEntry = ra.readInt();
        if (magicEntry != RevisionFile.magicForObject) {
            throw new IOException("Object magic mismatch: " + magicEntry);
        }

        // Read length
        int length = ra.readInt();
        // The object header is a 4-byte magic, a 4-byte length and 1 flag byte, so content starts
        // at pos+9.
        ra.readByte(); //unused flags

        // Create input stream to read data
        final long contentPos = pos + 9;
        final long endpos = contentPos + length;

        return new InputStream() {
            long curpos = contentPos;
            @Override
            public int read() throws IOException {
            	// Each read seeks first, since other users of ra may have moved the shared
            	// pointer.
            	final int read;
                if (curpos < endpos) {
                    ra.seek(curpos);
                    curpos++;
                    read = ra.read();
                }else{
                    read = -1;
                }
                return read;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Maximal number of bytes to read
                if (len == 0) {
                    return 0;
                }
                long lenLeft = endpos - curpos;
                if (lenLeft == 0) return -1;
                if (len > lenLeft) len = (int) lenLeft;

                // Do read
                ra.seek(curpos);
                int moved = ra.read(b, off, len);
                curpos += moved;
                return moved;
            }
        };
    }
    @Override
	public InputStream getInputStreamForObjectFile(BlobID id) throws IOException {
        return getInputStreamForObject(id);
    }
    @Override
	public Revision getRevision(BlobID id) throws IOException {
        Revision rev = mapIdRevision.get(id);
        if (rev != null) return rev;

        Revision created = new Revision(id, getInputStreamForObject(id));
        mapIdRevision.put(id, created);
        return created;
    }
    @Override
	public boolean writeObject(BlobID id, long length, InputStream input) throws IOException {
        // The length is stored as an int, so sizes from Integer.MAX_VALUE up are refused.
        if (length >= Integer.MAX_VALUE) throw new IOException("File size too large");
        // Ids are content hashes, so a known id is already stored and returns false without
        // writing.
        if (mapIdPos.containsKey(id)) return false;

        // Write belongs at the end of the file
        seekEnd();
        long objectPos = getPos();
        ra.writeInt(magicForObject);
        ra.writeInt((int) length);
        ra.writeByte(0); //unused flags for later
        // copy data from inputstream to file
        byte[] buf = new byte[1024 * 16];
        int totread = 0;
        while (true) {
            int maxlen = buf.length;
            // Copying stops after length bytes or at end of input; a short input leaves the stored
            // length larger than what was written.
            long left = length - totread;
            if (left < maxlen) maxlen = (int) left;
            if (maxlen == 0) break;
            int len = input.read(buf, 0, maxlen);
            if (len == -1) break;
            ra.write(buf, 0, len);
            totread += len;
        }

        // The object must be written before it is indexed so the index never points past written
        // data.
        this.addIdToIndex(id, objectPos);

        flush();
        return true;
    }
    /**
     * Appends a one-entry list and then patches the previous list's next pointer, or the header
     * pointer at offset 5, to link it in.
     */
    private void addIdToIndex(BlobID id, long pos) throws IOException {
        mapIdPos.put(id, pos);

        seekEnd(); //jump to end
        long entrylistPos = getPos();
        ra.writeInt(magicForEntrylist);
        long toNextEntryl = 0;
        ra.writeLong(toNextEntryl);
        ra.writeInt(1); // num entries
        writeObjectID(id);
        ra.writeLong(pos);

        if (pointerToLastEntrylistblock == 0) {
        	//first entrylist written, seek to the header pointer to the first entrylist
        	ra.seek(5);
        }else{
        	//override ptr
        	ra.seek(pointerToLastEntrylistblock);
        	// Reading the magic both checks the block and leaves the pointer on the 8-byte next
        	// field that follows.
        	int magic=ra.readInt();
        	if(magic!=magicForEntrylist)throw new IOException("entrylist magic mismatch");
        }
        ra.writeLong(entrylistPos);
        pointerToLastEntrylistblock = entrylistPos;
    }
    /**
     * Writes one list holding every current id and points the header at it, so old lists and
     * deleted ids are no longer reachable.
     */
    private void writeNewIndex() throws IOException {
        //writes a new enlist that contains ALL objects
        seekEnd(); //jump to end
        long entrylistPos = getPos();
        ra.writeInt(magicForEntrylist);
        ra.writeLong(0); //pointer to next list
        ra.writeInt(mapIdPos.size()); // num entries
        for (BlobID id : mapIdPos.keySet()) {
            writeObjectID(id);
            ra.writeLong(mapIdPos.get(id));
        }
        ra.seek(5);
        ra.writeLong(entrylistPos);
        pointerToLastEntrylistblock = entrylistPos;
    }
    @Override
	public void deleteObject(BlobID id) throws IOException {
        mapIdPos.remove(id);
        mapIdRevision.remove(id);
        // Object bytes stay in the file; only the index stops referring to them.
        writeNewIndex();
        flush();
    }
	public void close() throws IOException {
        if (ra != null) {
            ra.close();
            ra = null;
        }
    }

	public void flush() throws IOException {
        ra.flush();
    }
	public void sync() throws IOException {
        ra.sync();
    }
    public Collection<BlobID> getAllObjectIDs() throws IOException {
        return new LinkedList<BlobID>(mapIdPos.keySet());
    }

    /**
     * Get version of the data storage format for this file
     */
	public int getRevisionFileFormatVersion() {
        return fileVersion;
    }

    @Override
	public Collection<BlobID> getHeads() throws IOException {
        // Heads are the revisions that no other revision names as a parent.
        TreeSet<BlobID> allRevisions = new TreeSet<BlobID>(getRevisionIDs());
        for (BlobID id : getRevisionIDs()) {
            Revision rev = getRevision(id);
            for (BlobID d : rev.getDerives()) {
                allRevisions.remove(d);
            }
        }
        return allRevisions;
    }

    /**
     *  Check if an object is stored in this file
     */
    @Override
	public boolean hasObject(BlobID blobID) {
        return mapIdPos.containsKey(blobID);
    }
}
