/*
 * An answer mapping each LIMS table reference to a long last-updated value taken from the indexer.
 * It is streamed as a count followed by reference and value pairs.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class MessageLimsTableLastUpdatedAnswer extends Message {

	private Map<LimsTableReference, Long> map=new HashMap<LimsTableReference, Long>();
	
	public void setMessage(LimsTableIndexer q) throws IOException {
		// Adds to any entries already present instead of replacing them.
		map.putAll(q.getTableLastUpdated());
	}
	
	public Map<LimsTableReference, Long> getMessage() {
		return map;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		
		dos.writeInt(map.size());
		
		for (LimsTableReference r:map.keySet()) {
			r.toStream(dos);
			// The Long is unboxed here, so every value in the map must be non-null.
			dos.writeLong(map.get(r));
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		
		int numRef=is.readInt();
		
		for (int i=0; i<numRef; i++) {	
			LimsTableReference ref=LimsTableReference.fromStream(is);
			// put replaces the earlier value if the same reference appears twice.
			map.put(ref,is.readLong());		
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsTableLastUpdatedAnswer o=(MessageLimsTableLastUpdatedAnswer)msg;
		return map.equals(o.map);
	}

	@Override
	public void randomContent() throws IOException {
		
	}

}
