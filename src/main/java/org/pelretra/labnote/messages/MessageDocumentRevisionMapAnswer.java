/*
 * Carries revision metadata keyed by revision ID. Only the Revision values go on the wire; on
 * reading, each key is taken from the revision's own ID, so the map is rebuilt as it was only when
 * every key equals its value's getCurrentRevision().
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

/**
 * Answer by the server after a MessageDocumentRevisionMapRequest.
 * Contains information about one or more revisions (would usually be all the revisions of a document), 
 * but it does not show the content (files, blobs) of the revisions. 
 */
public class MessageDocumentRevisionMapAnswer extends Message {
	
	private Map<BlobID, Revision> map = new HashMap<BlobID, Revision>();
	
	/**
	 * Merges into the current map; an entry whose key is already present replaces the old
	 * revision.
	 */
	public void add(Map<BlobID, Revision> map) {
		this.map.putAll(map);
	}
	
	public void serializeMessage(DataOutputStream os) throws IOException {
		os.writeInt(map.size());
		
		// Per revision the layout is ID, committer, device, derived-from count and IDs, file count
		// and IDs, then timestamp.
		for (Revision rev : map.values()) {
			rev.getCurrentRevision().toStream(os);
			LabnoteUtil.writeString(os, rev.getCommitter());
			LabnoteUtil.writeString(os, rev.getDevice());
			os.writeInt(rev.getDerives().size());
			for (BlobID derID : rev.getDerives()) {
				derID.toStream(os);
			}
			os.writeInt(rev.getFiles().size());
			for (BlobID id : rev.getFiles()) {
				id.toStream(os);
			}
			os.writeLong(rev.getTimestamp());
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		int count = is.readInt();
		
		for (int i=0;i<count;i++) {
			BlobID thisID = BlobID.fromStream(is);
			// Committer and device are each read with a limit of 1000.
			String committer = LabnoteUtil.readStringN(is, 1000);
			String device = LabnoteUtil.readStringN(is, 1000);
			int countDerives = is.readInt();
			LinkedList<BlobID> derives = new LinkedList<BlobID>();
			for (int j=0;j<countDerives;j++) {
				derives.add(BlobID.fromStream(is));
			}
			int countFiles = is.readInt();
			LinkedList<BlobID> files = new LinkedList<BlobID>();
			for (int j=0;j<countFiles;j++) {
				files.add(BlobID.fromStream(is));
			}
			long timestamp = is.readLong();
			
			// The constructor takes timestamp before committer and files before derives, unlike
			// the wire order, so arguments are matched by name here.
			Revision rev = new Revision(thisID, timestamp, committer, device, files, derives);
			map.put(thisID, rev);
		}
	}

	public boolean equalContent(Message msg) {
		MessageDocumentRevisionMapAnswer o = (MessageDocumentRevisionMapAnswer)msg;
		// Delegates to map equality, which compares each key and its Revision with equals.
		return map.equals(o.map);
	}
	
	/** Returns an unmodifiable view of the map */
	public Map<BlobID, Revision> getMap() {
		return Collections.unmodifiableMap(map);
	}
	
	public void randomContent() throws IOException {
		// TODO: implement test
	}

}
