/*
 * Holds new table records as a tree: a top-level list in which each record carries its own
 * subrecord list. Each top-level record is stored as a ("record", tuple) pair. Subrecord IDs come
 * from a depth-first, pre-order count over the whole tree, starting at 0. getSubrecordID and
 * getSubrecordByID walk the tree in that same order, so each one reverses the other.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.util.Mutable;

/** Containing a number of new records to add to a table. Could have branches.
 * 
 *
 */
public class DocumentObjectLimsInsertRecords extends DocumentObject implements Serializable
{
	public LinkedList<LimsTableRecord> records=new LinkedList<LimsTableRecord>();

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
		for (TupleFormat c : tf.iterator(TupleFormat.class))
		{
			if (c.getString(0).equals("record"))
			{
				// Only children tagged "record" are read, and they are appended in stored order,
				// which keeps the subrecord numbering stable.
				records.add(LimsTableRecord.fromTuple(c.getTuple(1)));
			}
		}
	}

	@Override
	public void toTuple(TupleFormat tf)
	{
		for (LimsTableRecord r : records)
			tf.addElement(new TupleFormat("record", r.toTuple()));
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException
	{
	}

	@Override
	public boolean equals(Object obj)
	{
		if(documentObjectEquals(obj))
		{
			DocumentObjectLimsInsertRecords o=(DocumentObjectLimsInsertRecords)obj;
			return records.equals(o.records);
		}				
		return false;
	}
	
	
	/**
	 * Matching is by identity, not equals, and the method returns null when rec is not in the
	 * tree. For example, [A with child B, C] numbers A=0, B=1, C=2.
	 */
	public Integer getSubrecordID(LimsTableRecord rec)
	{
		// The counter is held in a Mutable so that recursive calls into sibling branches keep
		// advancing one shared count.
		Mutable<Integer> idcount=new Mutable<Integer>();
		idcount.value=0;
		
		return getSubrecordID(rec, records, idcount);		
	}

	private Integer getSubrecordID(LimsTableRecord searchForRec, LinkedList<LimsTableRecord> list, Mutable<Integer> idcount)
	{
		for(LimsTableRecord o : list)
		{
			if(o==searchForRec)
				return idcount.value;
			idcount.value++;
			
			Integer ret=getSubrecordID(searchForRec, o.subrecord, idcount); 
			if(ret!=null)
				return ret;
		}
		return null;
	}
	
	public LimsTableRecord getSubrecordByID(int id)
	{
		Mutable<Integer> idcount=new Mutable<Integer>();
		idcount.value=0;
			
		return getSubrecordByID(id, records, idcount);
	}

	private LimsTableRecord getSubrecordByID(int searchForRecID, LinkedList<LimsTableRecord> list, Mutable<Integer> idcount)
	{
		for(LimsTableRecord o : list)
		{
			// The counter is tested before it is incremented, which matches the order
			// getSubrecordID counts in.
			if(searchForRecID==idcount.value)
				return o;
			idcount.value++;
			
			LimsTableRecord ret=getSubrecordByID(searchForRecID, o.subrecord, idcount); 
			if(ret!=null)
				return ret;
		}
		return null;		
	}


	// check if they are the same table.
	public LimsTableReference getAllEqualTableRef()
	{
		// Needs at least one record, since get(0) is read first. Returns null when the records
		// point at different tables or when any record has subrecords.
		LimsTableReference tableChoice=records.get(0).instanceForTable;
		for(int i=1;i<records.size();i++)
		{
			if(!records.get(i).instanceForTable.equals(tableChoice))
				return null;			
		}
		// check if there are any branches
		for(int i=0;i<records.size();i++)
			if(!records.get(i).subrecord.isEmpty())
				return null;
		
		return tableChoice;
	}

	public Collection<LimsTableRecord> getAllRecordsRecursive()
	{
		LinkedList<LimsTableRecord> list=new LinkedList<LimsTableRecord>();
		// Each top-level record appends itself and its descendants into this one shared list.
		for(LimsTableRecord r : records)
			r.getAllRecordsRecursive(list);
		return list;
	}

	
	
	
	
}
