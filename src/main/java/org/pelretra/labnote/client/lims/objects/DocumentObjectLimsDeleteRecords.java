/*
 * Collects the records to delete, grouped by document ID, with a sorted set of record numbers for
 * each document. The collection can be rebuilt from, and written to, a TupleFormat. delete is the
 * single way in, and fromTuple replays it for every stored number. toTuple and getRecords flatten
 * the grouping back out in document-ID order, then in ascending record number.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

/** Representing deletion of all records from a list. Deletions from insertions, or other deletions.
 * 
 *
 */
public class DocumentObjectLimsDeleteRecords extends DocumentObject implements Serializable 
{
	// subObject looks like this: documentID of document we try delete records from.
	// reference, subobjectid, subobjectid.
	private TreeMap<DocumentID, TreeSet<Integer>> recs=new TreeMap<DocumentID, TreeSet<Integer>>(); 
	
	// marks a record as deleted
	public void delete(LimsRecordReference r)
	{
		// Creates the set for a document the first time that document is seen.
		TreeSet<Integer> subobs=recs.get(r.getDocumentID());
		if(subobs==null)
		{
			subobs=new TreeSet<Integer>();
			recs.put(r.getDocumentID(), subobs);
		}
		
		// A set is used, so deleting the same record twice leaves a single entry.
		subobs.add(r.getRecordNum());
	}
	
	@Override
	public void getSearchFullText(StringBuilder sb)
	{
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs)
	{
		// zilch
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger()
	{
		return null;
	}
	
	@Override
	public void fromTuple(TupleFormat tf)
	{
		for (TupleFormat tfDocument : tf.iterator(TupleFormat.class))
		{
			// Children not tagged "record" are skipped. In a "record" tuple, element 1 is the
			// document ID and elements 2 onward are the record numbers.
			if (tfDocument.getString(0).equals("record"))
			{
				DocumentID docID = DocumentID.parse(tfDocument.getString(1));
				for (int i = 2; i < tfDocument.numElement(); i++)
				{
					delete(new LimsRecordReference(docID, tfDocument.getInt(i)));
				}
			}
		}
	}

	@Override
	public void toTuple(TupleFormat tf)
	{
		for (DocumentID id : recs.keySet())
		{
			// For example, document d with records {3, 7} becomes ("record", d, 3, 7), which
			// fromTuple reads back as two delete calls.
			TupleFormat tfDoc = new TupleFormat("record", id.toString());
			TreeSet<Integer> subobs = recs.get(id);
			for (int subobid : subobs)
				tfDoc.addElement(subobid);
			tf.addElement(tfDoc);
		}
	}

	public Collection<LimsRecordReference> getRecords()
	{
		LinkedList<LimsRecordReference> list=new LinkedList<LimsRecordReference>();
		for(DocumentID doc : recs.keySet())
		{
			TreeSet<Integer> subObjects = recs.get(doc);
			for (int subobid : subObjects)
				list.add(new LimsRecordReference(doc, subobid));
		}
		return list;
	}
	
	@Override
	public void randomContent(LabstoryDocument document) throws IOException
	{
		// Ten random references are added; duplicates collapse, so the set can end up smaller.
		for(int i=0;i<10;i++)
			delete(LimsRecordReference.randomInstance());
	}

	@Override
	public boolean equals(Object obj)
	{

		if(documentObjectEquals(obj))
		{
			DocumentObjectLimsDeleteRecords o=(DocumentObjectLimsDeleteRecords)obj;
			// Compares the whole map, so both objects must hold the same record numbers under the
			// same documents.
			return recs.equals(o.recs);
		}							
		return false;
	}

}
