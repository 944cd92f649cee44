/*
 * Identifies one object inside a document by pairing a DocumentID with an object name, ordered by
 * document and then by name. It has three matching encodings: the "doc:name" string built by
 * toString and read back by parseID, a binary stream form, and a two-element tuple.
 */
package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class DocumentObjectID implements Serializable, Comparable<DocumentObjectID> {
    public static int maxObjectLength = 1000;
    private DocumentID documentID;
    private String objectName;

    /**
     * The length check runs after assignment, so an over-long name still throws before the
     * constructor returns.
     */
    public DocumentObjectID(DocumentID doc, String id) {
        documentID = doc;
        objectName = id;
        if (id.length() > maxObjectLength) {
            throw new RuntimeException("object name too long");
        }
    }

    /**
     * A numeric id becomes a name with a leading colon: 7 gives ":7", so toString yields
     * "<doc>::7".
     */
    public DocumentObjectID(DocumentID doc, int id) { this(doc, ":" + id); }

    /**
     * Copies both references directly and skips the name-length check.
     */
    public DocumentObjectID(DocumentObjectID o) {
        documentID = o.documentID;
        objectName = o.objectName;
    }

    public String toString() {
        return documentID.toString() + ":" + objectName.toString();
    }

    public boolean equals(Object obj) {
        boolean z = false;
        if (obj instanceof DocumentObjectID) {
            DocumentObjectID o = (DocumentObjectID) obj;
            if (documentID.equals(o.documentID) && LabnoteUtil.equalsNull(objectName, o.objectName)) {
                z = true;
            }
        }
        return z;
    }

    /**
     * The hash sums both parts, which keeps it consistent with equals comparing both parts.
     */
    public int hashCode() {
        return documentID.hashCode() + objectName.hashCode();
    }

    public int compareTo(DocumentObjectID o) {
        int x = documentID.compareTo(o.documentID);
        if (x == 0) {
            x = objectName.compareTo(o.objectName);
        }
        return x;
    }


    /**
     * Reads in the same order toStream writes: the document id first, then the name, capped at
     * maxObjectLength.
     */
    public static DocumentObjectID fromStream(DataInputStream is) throws IOException {
        return new DocumentObjectID(DocumentID.fromStream(is),
                                    LabnoteUtil.readStringN(is, maxObjectLength));
    }

    public void toStream(DataOutputStream dos) throws IOException {
        documentID.toStream(dos);
        LabnoteUtil.writeString(dos, objectName);
    }

    public static DocumentObjectID randomInstance() {
        return new DocumentObjectID(DocumentID.randomInstance(), LabstoryTestUtil.randomInt(20));
    }



    /**
     * The document id string sits at index 0 and the name at index 1, matching what fromTuple
     * reads.
     */
    public TupleFormat toTuple() {
        return new TupleFormat(documentID.toString(), objectName);
    }



    public static DocumentObjectID fromTuple(TupleFormat tf) {
        return new DocumentObjectID(new DocumentID(tf.getString(0)), tf.getString(1));
    }



    public DocumentID getDocumentID() {
        return documentID;
    }

    public String getObjectName() {
        return objectName;
    }



    /**
     * Splits at the first colon, so any further colons stay in the name: "abc::7" parses to
     * document "abc" and name ":7", which round-trips the int constructor.
     */
    public static DocumentObjectID parseID(String s) {
        int i = s.indexOf(":");
        if (i == -1) {
            throw new RuntimeException("Invalid object reference");
        }
        DocumentID did = DocumentID.parse(s.substring(0, i));
        // substring(i) keeps the colon itself, so the second substring strips it.
        String objectName = s.substring(i).substring(":".length());
        return new DocumentObjectID(did, objectName);
    }

}
