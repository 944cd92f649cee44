/*
 * Identifies a stored object by a two-character type tag plus a 20-byte SHA-1 hash. Ids come from
 * hashing data, from parsing the text form (the tag followed by the Base64 of the hash), or from
 * reading the 22-byte binary form, which is two tag bytes followed by the hash, as toStream and
 * write produce it. Equality and hashing use both the tag and the hash, while ordering compares
 * the text form.
 */
package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.pelretra.labnote.testing.LabstoryTestUtil;
import org.pelretra.labnote.util.Base64;

/**
 * Unique ID for objects stored in a {@link RevisionFile}.
 */
public class BlobID implements Comparable<BlobID>, Serializable {
    public static final BlobID ZERO=new BlobID();

    /**
     * Allocates the 20-byte hash buffer that fromStream and read fill in place; callers then
     * replace the tag.
     */
    private BlobID() {
        this.type = "__";
        this.sha1 = new byte[20];
    }
    private String type;
    private byte[] sha1; //sha1 is the standard 160-bit hash
    /**
     * The string representation of the ID.
     * Format: 2 letters for the type (eg "re" for revisions) and then the base64 version of the sha1 (28 symbols).
     */
    public BlobID(String encoded) {
        this.type = encoded.substring(0, 2);
        this.sha1 = Base64.decode(encoded.substring(2));
    }
    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal ids hash alike.
        return Arrays.hashCode(sha1) + type.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BlobID) ? type.equals(((BlobID) obj).type) && Arrays.equals(sha1, ((BlobID) obj).sha1) : false;
    }
    public int compareTo(BlobID o) {
        // Ordering by text sorts first by tag, then by the Base64 hash characters.
        return toString().compareTo(o.toString());
    }
    @Override
	public String toString() {
        return type + new String(Base64.encodeToChar(sha1, false));
    }
    /**
     * Compute the sha1 for some data, and return it as a blobid
     */
    public static BlobID computeFromData(String type, byte[] data) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            BlobID id = computeFromData(type, bis);
            // Reading from an in-memory array cannot fail on I/O, so the checked exception is
            // turned into a RuntimeException here.
            bis.close();
            return id;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unexpected error computing sha1");
        }
    }
    /**
     * Compute the sha1 for some data, and return it as a blobid
     * @param type recommended length is 2
     */
    public static BlobID computeFromData(String type, InputStream input) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[16 * 1024];
            while (true) {
                // Reads until the stream reports no more bytes; the caller's stream is not closed
                // here.
                int len = input.read(buffer);
                if (len <= 0) break;
                md.update(buffer, 0, len);
            }
            byte[] h = md.digest();
            BlobID id = new BlobID();
            // The type must have at least two characters or substring throws; longer tags are cut,
            // so "revision" gives "re".
            id.type = type.substring(0, 2); // Max 2 characters
            id.sha1 = h;
            return id;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException("sha-1 algorithm missing");
        }
    }
    public static BlobID fromStream(InputStream input) throws IOException {
        BlobID id = new BlobID();
        // Each tag byte becomes one char, matching toStream, which keeps only the low byte of each
        // char; so tags round-trip only when both chars are below 256.
        char b1 = (char) input.read();
        char b2 = (char) input.read();
        id.type = "" + b1 + b2;
        // readFully throws EOFException if fewer than 20 hash bytes follow.
        new DataInputStream(input).readFully(id.sha1);
        return id;
    }
    public static BlobID read(RandomAccessFile file) throws IOException {
    	BlobID id = new BlobID();
    	char b1 = (char) file.read();
    	char b2 = (char) file.read();
    	id.type = "" + b1 + b2;
    	file.readFully(id.sha1);
    	return id;
	}
	public void toStream(OutputStream os) throws IOException {
        os.write((byte) type.charAt(0));
        os.write((byte) type.charAt(1));
        os.write(sha1);
    }
    public void write(RandomAccessFile os) throws IOException {
        os.write((byte) type.charAt(0));
        os.write((byte) type.charAt(1));
        os.write(sha1);
    }
    public String getType(){
        return type;
    }

    public static BlobID randomInstance() {
        return BlobID.computeFromData(LabstoryTestUtil.randomString(2), LabstoryTestUtil.randomByteArray());
    }
}
