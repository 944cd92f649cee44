/*
 * An answer carrying a query result set. setMessage wraps the source in an in-memory result set.
 * serializeMessage runs it, writes its columns, their types and the row count, then each row's
 * values and record references, and closes it. unserializeMessage reads that layout into a new
 * in-memory result set, which getMessage returns.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class MessageLimsQueryAnswer extends Message {

	private LimsResultSetMemory q;
	
	public void setMessage(LimsResultSet q) throws IOException {
		this.q=new LimsResultSetMemory(q);
	}
	
	public LimsResultSet getMessage() {
		return q;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		
		// Runs the query before the columns, types and row count are taken from q.
		q.performQuery();
		
		List<LimsAttributeReference> columns=q.getColumns();
		
		//record the columns
		dos.writeInt(columns.size());
		int i;
		for (i=0; i<columns.size(); i++) {
			columns.get(i).toStream(dos);
		}
		
		//record the column types
		for (i=0; i<columns.size(); i++) {
			q.getType(i).toStream(dos);
		}
		
		//record rows
		dos.writeInt(q.getNumRows());		
		
		while (q.next()) {
			
			//write attributes
			for (i=0; i<columns.size(); i++) {
				LimsAttributeValue v=q.getValue(i);
				// Each value is preceded by a presence flag so that nulls survive the trip. For
				// two columns where the second value is null, a row writes true, the first value,
				// then false.
				if (v==null) {
					dos.writeBoolean(false);				
				} else {
					dos.writeBoolean(true);
					v.toStream(dos);
				}
			}

			//write references
			for (i=0; i<columns.size(); i++) {
				LimsRecordReference r=q.getRecordReference(i);
				// References have no presence flag, so a missing one is sent as a reference with
				// an empty document id and 0. The reader turns any reference whose document id is
				// empty back into null.
				if (r==null)
					r=new LimsRecordReference(new DocumentID(""), 0);					
				r.toStream(dos);
			}
			
		}
		
		q.close();
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		
		int numCol=is.readInt();
		
		LinkedList<LimsAttributeReference> columns=new LinkedList<LimsAttributeReference>();
		
		int i;
		for (i=0; i<numCol; i++) {
			columns.add(LimsAttributeReference.fromStream(is));
		}
		
		LinkedList<LimsAttributeType> columnTypes=new LinkedList<LimsAttributeType>();
		
		for (i=0; i<numCol; i++) {
			columnTypes.add(LimsAttributeType.typeFromStream(is));
		}
		
		LimsResultSetMemory memq=new LimsResultSetMemory(columns,columnTypes);
		
		int numRow=is.readInt();
		
		for (i=0; i<numRow; i++) {
					
			LimsAttributeValue[] rowValues=new LimsAttributeValue[columns.size()];
			
			for (int j=0; j<numCol; j++) {			
				boolean b=is.readBoolean();
				if (b) {
					LimsAttributeType type=columnTypes.get(j);
					rowValues[j]=type.instanceFromStream(is);
				} else {
					rowValues[j]=null;
				}
			}
			
			LimsRecordReference[] rowRefs=new LimsRecordReference[columns.size()];
			
			for (int j=0; j<numCol; j++) {		
				LimsRecordReference r=LimsRecordReference.fromStream(is);
				if (r.getDocumentID().toString().equals(""))
					r=null;					
				rowRefs[j]=r;
			}
				
			memq.addRow(rowValues, rowRefs);
		}
		
		q=memq;
	}

	@Override
	public boolean equalContent(Message msg) {
		try {
			MessageLimsQueryAnswer o=(MessageLimsQueryAnswer)msg;
			return LimsResultSetUtil.equals(this.q,o.q);
		} catch (IOException e) {
			// equalContent cannot throw a checked exception, so an IOException from the comparison
			// is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void randomContent() throws IOException {
		// Produces a result set with no columns and no rows.
		q=new LimsResultSetMemory(new LinkedList<LimsAttributeReference>(), new LinkedList<LimsAttributeType>());
	}


}
