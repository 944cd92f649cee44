/*
 * An answer carrying table cache data: a flag, the column types of the rows to insert, the insert
 * rows, the rows to remove and a copy time. serializeMessage writes these in the order flag,
 * types, insert rows, remove rows, copy time. unserializeMessage must read in exactly that order,
 * decoding each insert value through the type of its column.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class MessageLimsCacheAnswer extends Message {

	public long copyTime;
	public boolean hasTable;
	public LinkedList<LimsAttributeType> insertTypes=new LinkedList<LimsAttributeType>();
	public LinkedList<LimsAttributeValue[]> rsInsert=new LinkedList<LimsAttributeValue[]>();
	public LinkedList<LimsAttributeValue[]> rsRemove=new LinkedList<LimsAttributeValue[]>();

	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		
		dos.writeBoolean(hasTable);
		dos.writeInt(insertTypes.size());
		for (int i=0; i<insertTypes.size(); i++) {
			insertTypes.get(i).toStream(dos);
		}
		dos.writeInt(rsInsert.size());
		// Rows are written with no null marker and no length, so every value must be non-null.
		// Each insert row must also hold exactly insertTypes.size() values for the reader to stay
		// aligned.
		for (LimsAttributeValue[] row:rsInsert) {	
			for (LimsAttributeValue v:row) {
				v.toStream(dos);
			}
		}
		dos.writeInt(rsRemove.size());
		// The reader decodes each remove row as exactly four values (text, text, integer,
		// integer), so every row here must have that shape.
		for (LimsAttributeValue[] row:rsRemove) {	
			for (LimsAttributeValue v:row) {
				v.toStream(dos);
			}
		}
		dos.writeLong(copyTime);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		
		hasTable=is.readBoolean();
		
		int numCol=is.readInt();
		for (int i=0; i<numCol; i++) {
			// The column count read here also sets how many values are read for each insert row
			// below.
			insertTypes.add(LimsAttributeType.typeFromStream(is));
		}
		
		int numRow=is.readInt();
		for (int i=0; i<numRow; i++) {
			LimsAttributeValue[] row=new LimsAttributeValue[insertTypes.size()];
			for (int j=0; j<numCol; j++) {
				row[j]=insertTypes.get(j).instanceFromStream(is);
			}
			rsInsert.add(row);
		}
		
		int numRemoveRow=is.readInt();
		for (int i=0; i<numRemoveRow; i++) {
			LimsAttributeValue[] row=new LimsAttributeValue[4];
			row[0]=LimsAttributeTypeText.getInstance().instanceFromStream(is);
			row[1]=LimsAttributeTypeText.getInstance().instanceFromStream(is);
			row[2]=LimsAttributeTypeInteger.getInstance().instanceFromStream(is);
			row[3]=LimsAttributeTypeInteger.getInstance().instanceFromStream(is);
			rsRemove.add(row);
		}
		
		copyTime=is.readLong();
	}

	@Override
	public boolean equalContent(Message msg) {
		
		MessageLimsCacheAnswer o=(MessageLimsCacheAnswer)msg;
		
		return insertTypes.equals(o.insertTypes) && rsInsert.equals(o.rsInsert) && rsRemove.equals(o.rsRemove) &&
				hasTable==o.hasTable && copyTime==o.copyTime;
		
	}

	@Override
	public void randomContent() throws IOException {
		
	}

}
