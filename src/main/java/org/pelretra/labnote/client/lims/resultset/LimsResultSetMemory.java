/*
 * Holds a result set wholly in memory as per-row arrays of values and record references, filled
 * either by draining another result set or through addRow. After performQuery rewinds the cursor,
 * next advances curRow and the getters read the row at curRow. close releases nothing, so the same
 * rows can be replayed any number of times.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * A result set that is copied to memory
 *
 */
public class LimsResultSetMemory implements LimsResultSet
	{
	/**
	 * Column order here defines the indexes used by getValue, getType and getRecordReference.
	 */
	private ArrayList<LimsAttributeReference> columns=new ArrayList<LimsAttributeReference>();
	private ArrayList<LimsAttributeType> columnTypes=new ArrayList<LimsAttributeType>();
	/**
	 * Kept in step with rows, so one row index addresses both lists.
	 */
	private ArrayList<LimsRecordReference[]> recordRefs=new ArrayList<LimsRecordReference[]>();
	private ArrayList<LimsAttributeValue[]> rows=new ArrayList<LimsAttributeValue[]>();
	/**
	 * -1 means before the first row, so next must succeed before any value is read.
	 */
	private int curRow=-1;
	/**
	 * Counted apart from rows.size() and incremented wherever a row is added.
	 */
	private int numRows;

	/**
	 * Create new empty instance with the given columns and types.
	 */
	public LimsResultSetMemory(LinkedList<LimsAttributeReference> columns, LinkedList<LimsAttributeType> types)
		{
		this.columns.addAll(columns);
		this.columnTypes.addAll(types);
		}
	
	/**
	 * Create new instance from the given result set.
	 * The result set is consumed wholly and the set is closed.
	 */
	public LimsResultSetMemory(LimsResultSet rs) throws IOException
		{
		// Opens the source cursor; the copy below starts from its first row.
		rs.performQuery();
		
		this.columns.addAll(rs.getColumns());
		// Types are taken by column index from the source, so both lists line up.
		for(int i=0;i<this.columns.size();i++)
			this.columnTypes.add(rs.getType(i));
		
		while(rs.next())
			{
			numRows++;
			LimsAttributeValue[] row=new LimsAttributeValue[this.columns.size()];
			for(int i=0;i<row.length;i++)
				row[i]=rs.getValue(i);
			rows.add(row);
			LimsRecordReference[] rowref=new LimsRecordReference[row.length];
			for(int i=0;i<row.length;i++)
				rowref[i]=rs.getRecordReference(i);
			recordRefs.add(rowref);
			}
		// The source is closed once copied, since this set keeps every row it needs.
		rs.close();
		}
	
	
	public LimsResultSetMemory()
		{
		}

	/**
	 * Arrays are stored as given, not copied; each should hold one entry per column.
	 */
	public void addRow(LimsAttributeValue[] row, LimsRecordReference[] rowRefs)
		{
		this.rows.add(row);
		this.recordRefs.add(rowRefs);
		this.numRows++;
		}

	@Override
	public void performQuery() throws IOException
		{
		// Only rewinds; the stored rows are left as they are.
		this.curRow=-1;
		}

	@Override
	public boolean next() throws IOException
		{
		this.curRow++;
		return curRow<numRows;
		}

	@Override
	public LimsAttributeValue getValue(int i) throws IOException
		{
		LimsAttributeValue[] row = this.rows.get(this.curRow);
		return row[i];
		}

	@Override
	public LimsRecordReference getRecordReference(int colIndex) throws IOException
		{
		LimsRecordReference[] list = this.recordRefs.get(this.curRow);
		// Searches backwards from the asked column to the nearest one with a reference; for refs
		// [A, null, null] and colIndex 2 the result is A, and null if none is found.
		while(colIndex>=0)
			{
			if(list[colIndex]!=null)
				return list[colIndex];
			colIndex--;
			}
		return null;
		}

	@Override
	public void close() throws IOException
		{
		}

	@Override
	public LimsAttributeReference getAttribute(int colIndex)
		{
		return this.columns.get(colIndex);
		}

	@Override
	public int getNumColumns()
		{
		return this.columns.size();
		}

	@Override
	public List<LimsAttributeReference> getColumns()
		{
		return Collections.unmodifiableList(columns);
		}

	public int getNumRows()
		{
		return this.numRows;
		}

	@Override
	public LimsAttributeType getType(int i)
		{
		return columnTypes.get(i);
		}
	
	@Override
	public int getAttributeIndex(LimsAttributeID shortName)
		{
		for(int i=0;i<this.columns.size();i++)
			if(this.columns.get(i).getAttribute().equals(shortName))
				return i;
		return -1;
		}

	/**
	 * next advances from here, so setCurrentRow(-1) acts as a rewind.
	 */
	public void setCurrentRow(int row)
		{
		this.curRow=row;	
		}

	}
