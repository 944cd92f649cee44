/*
 * A document object recording one author's signature over a chosen set of other objects in the
 * same document, identified by their indices. createSignature builds a byte stream from the
 * document's author, title and creation date, the signing time, each chosen object's name and
 * tuple text, and the hash of every blob those objects reference, then signs it with the author's
 * key. verifySignature rebuilds the same stream from the stored fields and checks it with the key
 * in the author's stored profile. A change to any of these inputs therefore makes verification
 * fail.
 */
package org.pelretra.labnote.client.docobject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.crypto.Signature;
import org.pelretra.labnote.util.JoinedInputStream;

public class DocumentObjectSignature extends DocumentObject implements Serializable {
	public Signature signature;
	public Set<Integer> signedObjects = new HashSet<Integer>();
	private AuthorID author;
	private long timestamp;

	public DocumentObjectSignature() {
	}

	public boolean hasSignature() {
		return signature != null;
	}

	public void fromTuple(TupleFormat tf) {
		// A missing signature tuple leaves the object unsigned, the counterpart of toTuple writing
		// nothing when there is no signature.
		TupleFormat eSig = tf.findTuple("signature");
		if (eSig == null) {
			return;
		}
		signature = Signature.fromTuple(tf.findTuple("signature"));
		String oblist = tf.findTuple("signedobjects").getString(1);
		// StringTokenizer skips empty tokens, so "3,7" and ",3,7" both yield 3 and 7.
		StringTokenizer stok = new StringTokenizer(oblist, ",");
		while (stok.hasMoreTokens()) {
			signedObjects.add(Integer.parseInt(stok.nextToken()));
		}
		timestamp = tf.findTuple("timestamp").getLong(1);
		author = AuthorID.parseID(tf.findTuple("author").getString(1));
	}

	public void toTuple(TupleFormat tf) {
		if (signature == null) {
			return;
		}
		StringBuilder soblist = new StringBuilder();
		boolean first = false;
		for (int id : signedObjects) {
			if (first) {
				first = false;
			} else {
				soblist.append(",");
			}
			soblist.append(id);
		}
		// Save signedObjects list
		tf.addElement(new TupleFormat("signedobjects", soblist.toString()));
		// Save signature
		TupleFormat eSignature = signature.toTuple();
		tf.addElement(eSignature);
		// Timestamp
		tf.addElement(new TupleFormat("timestamp", Long.valueOf(timestamp)));
		// Author
		tf.addElement(new TupleFormat("author", author.toString()));
	}

	/**
	 * Generates a signature, as indicated by key and password
	 *
	 * @param ai         Author information
	 */
	public boolean createSignature(AuthorProfile ai, LabstoryDocument doc, String pass, Collection<Integer> objectIDs) {
		// Cleared first so a failed attempt leaves hasSignature false rather than a stale
		// signature.
		signature = null;
		try {
			signedObjects = new TreeSet<Integer>(objectIDs);
			author = ai.authorID;
			// The timestamp is both stored and signed, so verification must reuse this exact
			// value.
			timestamp = System.currentTimeMillis();
			InputStream is = createSignatureStream(ai, timestamp, doc, objectIDs);
			signature = ai.key.signData(is, pass);
			return signature != null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static InputStream createSignatureStream(AuthorProfile ai, long timestamp, LabstoryDocument doc, Collection<Integer> objectIDs) throws IOException {

		JoinedInputStream is = new JoinedInputStream();
		// Document author information
		ByteArrayOutputStream bosInfo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bosInfo);
		// Document author, title and creation date, and the signing time, are signed, so changing
		// any of them breaks verification.
		LabnoteUtil.writeString(dos, doc.info.author.toString());
		LabnoteUtil.writeString(dos, doc.info.title);
		dos.writeLong(doc.info.dateCreate);
		dos.writeLong(timestamp);
		dos.close();
		is.addStream(new ByteArrayInputStream(bosInfo.toByteArray()));
		// For each document object requested
		Set<Integer> signedObjectsSet = new TreeSet<Integer>(objectIDs);
		Set<BlobID> blobrefs = new HashSet<BlobID>();
		for (int id : signedObjectsSet) {
			DocumentObject ob = doc.getObjectByIndex(id);
			ob.getBlobReferences(blobrefs);
			TupleFormat xml = new TupleFormat();
			ob.toTuple(xml);
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			DataOutputStream dos2 = new DataOutputStream(bos2);
			LabnoteUtil.writeString(dos2, ob.name);
			String tfstring = xml.toString();
			// writeChars emits two bytes per char, so any change to the tuple text, including the
			// order of its elements, changes the signed data.
			dos2.writeChars(tfstring);
			dos2.flush();
			is.addStream(new ByteArrayInputStream(bos2.toByteArray()));
		}
		// For each blob
		ByteArrayOutputStream bosBH = new ByteArrayOutputStream();
		DataOutputStream dosBH = new DataOutputStream(bosBH);
		// Blob ids are sorted by their string form because the HashSet that gathered them has no
		// fixed order.
		TreeSet<String> blobrefsS = new TreeSet<String>();
		for (BlobID id : blobrefs) {
			blobrefsS.add(id.toString());
		}
		for (String s : blobrefsS) {

			DocumentBinaryBlob blob = doc.getObjectBlob(new BlobID(s));
			// Only each blob's hash method and hash value enter the stream, so the blob content is
			// covered through its stored hash.
			dosBH.writeChars(blob.getHashmethod().toString());
			dosBH.writeChars(blob.getHashvalue().toString());
		}
		dosBH.flush();
		is.addStream(new ByteArrayInputStream(bosBH.toByteArray()));
		return is;
	}

	public boolean verifySignature(Client client, LabstoryDocument doc) throws IOException {
		if (!hasSignature()) {
			throw new IOException("No signature exists");
		}
		// The key comes from the author's stored profile, not from the signature, so this client
		// must have that profile.
		AuthorProfile ai = client.authorStorage.getProfile(author);
		if (ai == null) {
			throw new IOException("Author information could not be obtained");
		}
		if (ai.key == null) {
			throw new IOException("Author exists in system, but no key is assigned");
		}
		try {
			// Rebuilt from the stored timestamp and signedObjects, the same inputs createSignature
			// used.
			InputStream is = createSignatureStream(ai, timestamp, doc, signedObjects);
			boolean b = signature.verifyData(ai.key, is);
			is.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Technical problem verifying stream, " + e.getMessage());
		}
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		if (hasSignature()) {
			sb.append(author.toString());
		}
	}

	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	public void getBlobReferences(Set<BlobID> refs) {
	}

	public AuthorID getAuthor() {
		return author;
	}

	public long getTimestamp() {
		return timestamp;
	}

	// Writes nothing
	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
	}

	public boolean equals(Object obj) {
		boolean z = false;
		if (documentObjectEquals(obj)) {
			DocumentObjectSignature o = (DocumentObjectSignature) obj;
			// Equal only when author and signature match, with null-aware comparison, and the
			// timestamp and the set of signed indices are identical.
			if (!(!LabnoteUtil.equalsNull(author, o.author) || !LabnoteUtil.equalsNull(signature, o.signature)
					|| this.timestamp != o.timestamp || !signedObjects.equals(o.signedObjects))) {
				z = true;
			}
		}
		return z;
	}
}
