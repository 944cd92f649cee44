/*
 * Wraps the object ID type so that table references have their own type while keeping its
 * identity, tuple form and stream form. Each factory builds a plain ID through the parent's
 * factory of the same kind and then wraps it with the copy constructor.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.TupleFormat;

public class LimsTableReference extends DocumentObjectID implements Serializable {

	/**
	 * These hide the inherited static factories, so calls through this class return a
	 * LimsTableReference.
	 */
	public static LimsTableReference fromStream(DataInputStream stream) throws IOException {
		return fromStreamTable(stream);
	}

	public static LimsTableReference fromTuple(TupleFormat format) {
		return fromTupleTable(format);
	}

	public static LimsTableReference parseID(String s) {
		return parseTableID(s);
	}

	public static LimsTableReference randomInstance() {
		return randomTableInstance();
	}

	/**
	 * Takes any existing ID and passes it to the parent constructor, which is how every factory
	 * here turns a parent ID into a table reference.
	 */
	public LimsTableReference(DocumentObjectID id) {
		super(id);
	}
	
	public static LimsTableReference parseTableID(String s) {
		return new LimsTableReference(DocumentObjectID.parseID(s));
	}
	
	public static LimsTableReference fromTupleTable(TupleFormat tf) {
		return new LimsTableReference(DocumentObjectID.fromTuple(tf));
	}
	
	/**
	 * Writes only the parent's bytes and adds nothing, so fromStreamTable can read the result back
	 * by calling the parent's fromStream and wrapping it.
	 */
	@Override
	public void toStream(DataOutputStream dos) throws IOException {
		super.toStream(dos);
	}
	
	/**
	 * The stream carries no marker for the subtype; the bytes are the same as those of a plain ID,
	 * and the type comes only from which reader is called.
	 */
	public static LimsTableReference fromStreamTable(DataInputStream is) throws IOException {
		DocumentObjectID doc = DocumentObjectID.fromStream(is);
		return new LimsTableReference(doc);
	}
	
	public static LimsTableReference randomTableInstance() {
		return new LimsTableReference(DocumentObjectID.randomInstance());
	}
}
