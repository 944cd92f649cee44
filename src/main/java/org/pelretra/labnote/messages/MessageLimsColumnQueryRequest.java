/*
 * A request for the values of one column in one LIMS table. The sender sets the table and column
 * with setMessage, and the table reference is streamed before the column id. On receipt, query
 * hands both to the indexer's columnQuery.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

public class MessageLimsColumnQueryRequest extends Message {

	private LimsAttributeID columnName;
	private LimsTableReference tableRef;
	
	
	public void setMessage(LimsTableReference tableRef, LimsAttributeID columnName) {
		this.tableRef=tableRef;
		this.columnName=columnName;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		tableRef.toStream(dos);	
		columnName.toStream(dos);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// Reads in the order serializeMessage wrote: table reference first, then column id.
		tableRef=LimsTableReference.fromStream(is);	
		columnName=LimsAttributeID.fromStream(is);
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsColumnQueryRequest o=(MessageLimsColumnQueryRequest)msg;
		return tableRef.equals(o.tableRef) && columnName.equals(o.columnName);
	}	
	
	
	public LimsResultSet query(LimsTableIndexer indexer) throws IOException {
		// Returns whatever result set columnQuery builds; an IOException from the indexer passes
		// to the caller.
		return indexer.columnQuery(tableRef, columnName);
	}
	
	@Override
	public void randomContent() throws IOException {
		tableRef=LimsTableReference.randomInstance();
		columnName=LimsAttributeID.randomInstance();
	}
	
}
