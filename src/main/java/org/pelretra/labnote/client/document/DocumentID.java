/*
 * Wraps a document identifier string of at most maxLength characters. Equality, hash and ordering
 * follow that string, and stream I/O writes it with LabnoteUtil and reads it back under the same
 * length cap.
 */
package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class DocumentID implements Serializable, Comparable<DocumentID> {
	private String id;
	
  public static int maxLength=1000;
  
	public DocumentID(String id) {
		this.id=id;		
		// A null id fails here with a NullPointerException from length(); an over-long one throws
		// a RuntimeException.
		if(id.length()>maxLength)
			throw new RuntimeException("Length of documentID too long");
	}
	
	public String toString() {return id;}
	public boolean equals(Object obj) {
		if(obj instanceof DocumentID) {
			DocumentID o=(DocumentID) obj;
			return id.equals(o.id);
		} else
			return false;
	}
	public int hashCode() {return id.hashCode();}
	
	public int compareTo(DocumentID o) {
		return toString().compareTo(o.toString());
	}
	
	public static DocumentID parse(String s) {
		return new DocumentID(s);
	}
	
	public static DocumentID fromStream(DataInputStream is) throws IOException {
		return new DocumentID(LabnoteUtil.readStringN(is,maxLength));
	}
	public void toStream(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id);
	}
	
	public static DocumentID randomInstance() {
		// Builds a 30-character ID via the test utility.
		return parse(LabstoryTestUtil.randomString(30));
	}
}
