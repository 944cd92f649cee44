/*
 * An answer mapping each LIMS table reference to its table declaration. Each declaration is turned
 * into a TupleFormat for streaming and rebuilt from one on receipt. toTuple and fromTuple together
 * must therefore carry everything a declaration holds.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class MessageLimsTableListAnswer extends Message {

	private Map<LimsTableReference, DocumentObjectLimsTableDeclaration> map=new HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration>();
	
	public void setMessage(LimsTableManager q) {
		// Merges the manager's declarations into the map; entries from an earlier call remain.
		map.putAll(q.getTableDeclarations());
	}
	
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getMessage() {
		return map;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		
		dos.writeInt(map.size());
		
		for (LimsTableReference r:map.keySet()) {
			r.toStream(dos);
			// A new TupleFormat for each entry keeps one declaration's fields out of the next.
			TupleFormat tf=new TupleFormat();
			map.get(r).toTuple(tf);
			tf.toStream(dos);
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		
		int numRef=is.readInt();
		
		for (int i=0; i<numRef; i++) {	
			LimsTableReference ref=LimsTableReference.fromStream(is);
			DocumentObjectLimsTableDeclaration decl=new DocumentObjectLimsTableDeclaration();
			decl.fromTuple(TupleFormat.fromStream(is,10000));	
			map.put(ref,decl);		
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsTableListAnswer o=(MessageLimsTableListAnswer)msg;
		// Map.equals here depends on how DocumentObjectLimsTableDeclaration defines equals.
		return map.equals(o.map);
	}

	@Override
	public void randomContent() throws IOException {
		
	}

}
