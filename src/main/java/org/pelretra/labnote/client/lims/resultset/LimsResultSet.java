/*
 * Declares the cursor contract shared by the SQL-backed and in-memory result sets: callers run
 * performQuery, step through rows with next, read each cell by column index, and finally call
 * close; getColumns, getType and getAttribute describe the columns.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public interface LimsResultSet
	{
	/**
	 * Implementations return -1 when no column carries this attribute.
	 */
	public int getAttributeIndex(LimsAttributeID shortName);
	public void performQuery() throws IOException;
	public boolean next() throws IOException;
	/**
	 * The index is a column position; the value may be null for an empty cell.
	 */
	public LimsAttributeValue getValue(int colIndex) throws IOException;
	
	//This is the (last) record reference that stems from the current row
	public LimsRecordReference getRecordReference(int colIndex) throws IOException;
	
	/**
	 * Indicate to close resources
	 */
	public void close() throws IOException;
	
	public LimsAttributeType getType(int i);
	public LimsAttributeReference getAttribute(int colIndex);
	public List<LimsAttributeReference> getColumns();
	public int getNumColumns();
	}
