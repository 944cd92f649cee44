/*
 * Describes a document's binary blob by ID, size and hash, while a replaceable data source
 * supplies the bytes. create builds one from a file. verifyHash rereads the source and checks it
 * against the stored size and hash. equals relies on verifyHash for both blobs, so comparing two
 * blobs reads all of their data.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Binary blob associated with a document. Verify hash here.
 *
 *File should not be changed while readable
 */

public class DocumentBinaryBlob implements Serializable {

	public static final String defaultHashMethod="SHA-512";
	
	private BlobID revid;

	private long size;

	private String hashmethod;
	private String hashvalue;
	/**
	 * Public and mutable so the source can be swapped once the bytes are stored elsewhere, as
	 * DocumentIO.saveDocument does after writing them to a revision file.
	 */
	public BlobDataSource datasource;


	public DocumentBinaryBlob(BlobID revid, String hashmethod, String hashvalue, long size, BlobDataSource datasource) {
		this.revid = revid;
		this.datasource=datasource;
		this.size = size;
		this.hashmethod=hashmethod;
		this.hashvalue=hashvalue;
		
	}
	 
	public long getSize() {
		return size;
	}

	public BlobID getID() throws IOException {
		return revid;
	}
	
	public String getHashmethod() {
		return hashmethod;
	}


	public String getHashvalue() {
		return hashvalue;
	}

	public static DocumentBinaryBlob create(File file, boolean deleteLater) throws IOException {
		String hashmethod=defaultHashMethod;
		try {
			MessageDigest digest = MessageDigest.getInstance(hashmethod);
			InputStream is = new FileInputStream(file);
			// The file is read twice: this pass computes the digest and byte count, and a second
			// pass below derives the BlobID from the contents.
			byte[] buffer=new byte[16384];
			int len;
			long size=0;
			while ((len=is.read(buffer))>0) {
				digest.update(buffer, 0, len);
				size+=len;
			}
			is.close();

			byte[] hash=digest.digest();
			// Signum 1 makes the digest a non-negative number. Its hex form drops leading zeros,
			// and verifyHash formats its digest the same way, so the two strings compare equal.
			BigInteger bigInt = new BigInteger(1,hash);
			String hashvalue=bigInt.toString(16);

			BlobDataSource ds=new BlobDataSourceFile(file, deleteLater);

			InputStream fis = new FileInputStream(file);
			BlobID revid=BlobID.computeFromData("fi", fis);
			fis.close();

			DocumentBinaryBlob blob=new DocumentBinaryBlob(revid, hashmethod, hashvalue, size, ds);
			return blob;

		} catch (NoSuchAlgorithmException e) {
			throw new IOException("The hash method "+hashmethod+" could not be instanciated");
		}
	}

	/**
	 * Test if hash is correct
	 */
	public boolean verifyHash() throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance(hashmethod);
			InputStream is = getInputStream();
			byte[] buffer=new byte[1024];
			int len,tot=0;
			while ((len=is.read(buffer))>0) {
				tot+=len;
				digest.update(buffer, 0, len);
			}
			is.close();
			
			byte[] hash=digest.digest();
			BigInteger bigInt = new BigInteger(1,hash);
			String hashvalue=bigInt.toString(16);
			// Both the byte count and the hex digest must match; a missing hash algorithm also
			// yields false instead of an exception.
			if(tot==getSize() && hashvalue.equals(this.hashvalue))
				return true;
			else
				return false;
			
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
	
	/** Download file to a target */
	public void download(File toFile) throws IOException {
		InputStream is=getInputStream();
		LabnoteUtil.streamToFile(is, toFile);
		is.close();
	}
	public InputStream getInputStream() throws IOException {
		return datasource.getInputStream();
	}

	public String toString() {
		return "blob file:"+datasource+" size:"+getSize()+" hash:"+hashvalue;
	}

	public boolean equals(Object obj) {
		boolean isEqual=false;
		if(obj instanceof DocumentBinaryBlob) {
			try {
			DocumentBinaryBlob o=(DocumentBinaryBlob) obj;
			if(getSize()==o.getSize() && verifyHash() && o.verifyHash() && getHashvalue().equals(o.getHashvalue())) 
				isEqual=true;
			} catch (IOException e) {
				// An I/O failure while reading either blob is printed and leaves the result false.
				e.printStackTrace();
			}
		}
		return isEqual;
	}
}
