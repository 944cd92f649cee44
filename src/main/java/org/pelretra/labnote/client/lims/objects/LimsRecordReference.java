/*
 * Names one record by the document that holds it plus a record number. It converts to and from a
 * "docID.number" string, a two-element tuple and a binary stream, and compares by both parts.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Designates a particular record from within a schema
 * 
 */
public class LimsRecordReference
{
	private DocumentID docobid ;
	private int recID;

	public LimsRecordReference(DocumentID docobid, int subrecord)
	{
		this.docobid = docobid;
		this.recID = subrecord;
	}

	public String toString()
	{
		return docobid.toString() + "." + recID;
	}

	public DocumentID getDocumentID()
	{
		return docobid;
	}

	public int getRecordNum()
	{
		return recID;
	}

	@Override
	public int hashCode()
	{
		// Adds the two parts together, so equal references always give equal hashes.
		return docobid.hashCode() + recID;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof LimsRecordReference)
		{
			LimsRecordReference other = (LimsRecordReference) obj;
			if (this.docobid.equals(other.docobid) && this.recID == other.recID)
			{
				result = true;
			}
		}
		return result;
	}

	public TupleFormat toTuple()
	{
		return new TupleFormat(docobid.toString(), recID);
	}

	public static LimsRecordReference fromTuple(TupleFormat tuple)
	{
		return new LimsRecordReference(DocumentID.parse(tuple.getString(0)),
				tuple.getInt(1));
	}

	public static LimsRecordReference randomInstance()
	{
		return new LimsRecordReference(DocumentID.randomInstance(),
				(int) (Math.random() * 10));
	}

	public static LimsRecordReference fromStream(DataInputStream dis)
			throws IOException
	{
		return new LimsRecordReference(DocumentID.fromStream(dis),
				dis.readInt());
	}

	/**
	 * Writes the document ID, then the record number, which is the order fromStream reads them.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{
		docobid.toStream(dos);
		dos.writeInt(recID);
	}

	/**
	 * Splits at the last dot, so the document part may itself contain dots: "a.b.7" gives document
	 * "a.b" and record 7. A string with no dot makes substring throw.
	 */
	public static LimsRecordReference parseID(String s)
	{
		int ind=s.lastIndexOf(".");
		String docpart=s.substring(0,ind);
		String num=s.substring(ind+1);
		return new LimsRecordReference(DocumentID.parse(docpart), Integer.parseInt(num));
	}
}
