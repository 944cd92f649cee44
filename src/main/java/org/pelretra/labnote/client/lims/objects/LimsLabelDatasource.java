/*
 * Feeds records to label printing one at a time. nextRecord advances a cursor, and the getters
 * read the current record's table, reference and attribute values.
 */
package org.pelretra.labnote.client.lims.objects;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

/**
 * Represents a datasource to use for printing labels
 *
 */
public class LimsLabelDatasource
{
	private LinkedList<LimsTableRecord>recs=new LinkedList<LimsTableRecord>();
	/**
	 * Starts before the first record. nextRecord must be called, and must return true, before any
	 * getter is used.
	 */
	private int currec=-1;
	
	public LimsLabelDatasource(LinkedList<LimsTableRecord> recs)
	{
		this.recs.addAll(recs);
	}
	public LimsLabelDatasource(LimsTableRecord rec)
	{
		this.recs.add(rec);
	}
	
	public LimsAttributeValue getValue(String id)
	{
		return getValue(new LimsAttributeID(id));
	}
	
	public LimsAttributeValue getValue(LimsAttributeID id)
	{
		// If the current record lacks the attribute, this returns the text "VARIABLE" instead of
		// null.
		return recs.get(currec).valueTable.containsKey(id)?recs.get(currec).valueTable.get(id):new LimsAttributeValueText("VARIABLE");
	}
	
	public LimsTableReference getTableRef()
	{
		return recs.get(currec).instanceForTable;
	}
	
	public LimsRecordReference getRecRef()
	{
		return recs.get(currec).getRecordRef();
	}
	
	public boolean nextRecord()
	{
		currec++;
		return currec<recs.size();
	}
}
