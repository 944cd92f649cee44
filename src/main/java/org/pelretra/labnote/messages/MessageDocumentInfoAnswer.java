/*
 * Encodes a list of scored DocumentInfo entries and decodes it again. serializeMessage writes the
 * entries in list order, and unserializeMessage reads them back field by field in exactly the same
 * order, so a field added on one side must be added at the same position on the other. Each
 * list-valued field is sent as an int count followed by that many items.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

/** Reply after a MessageDocumentInfoRequest. Contains a list of all requested DocumentInfo's.
 */
public class MessageDocumentInfoAnswer extends Message {
	/**
	 * Order matters: it is kept on the wire and compared position by position in equalContent.
	 */
	public List<DocumentSearchResultEntry> infoList = new LinkedList<DocumentSearchResultEntry>();

	public void serializeMessage(DataOutputStream os) throws IOException {
		System.out.println("---");
		// Per entry the layout is score, document ID, title, author, creation time, groups,
		// projects, tags, attribute pairs, current revision, compressed revision graph and
		// signers.
		os.writeInt(infoList.size());
		for (DocumentSearchResultEntry e : infoList) {
			DocumentInfo info = e.doc;

			System.out.println(info.title);
			os.writeFloat(e.score);
			
			LabnoteUtil.writeString(os, info.documentID.toString());
			LabnoteUtil.writeString(os, info.title);
			LabnoteUtil.writeString(os, info.author.toString());
			os.writeLong(info.dateCreate);

			os.writeInt(info.group.size());
			for (GroupID p : info.group) {
				LabnoteUtil.writeString(os, p.toString());
			}

			os.writeInt(info.projects.size());
			for (ProjectID p : info.projects) {
				LabnoteUtil.writeString(os, p.toString());
			}

			os.writeInt(info.tags.size());
			for (TagID p : info.tags) {
				LabnoteUtil.writeString(os, p.toString());
			}

			os.writeInt(info.attributes.size());
			// Each attribute is written as a key string followed by its value string, so the count
			// above is the number of pairs.
			for (AttributeID id : info.attributes.keySet()) {
				LabnoteUtil.writeString(os, id.toString());
				LabnoteUtil.writeString(os, info.attributes.get(id));
			}

			RevisionStatus rs = info.revstatus;
			// An entry without revision status cannot be encoded and aborts the whole message.
			if (rs == null)
				throw new IOException("Document info without revstatus");
			BlobID currentRev = rs.getRevision();
			// A missing current revision is sent as BlobID.ZERO, so the receiver sees ZERO rather
			// than null.
			if (currentRev == null) {
				System.err.println("Warning: current rev is null for document with title: " + info.title);
				currentRev = BlobID.ZERO;
			}
			currentRev.toStream(os);
			LabnoteUtil.writeString(os, rs.getRevGraph().getCompressedString());

			os.writeInt(rs.getSignedBy().size());
			for (AuthorID id : rs.getSignedBy())
				id.write(os);
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		// Entries are appended to infoList, so reading into a message that already holds entries
		// keeps those in front.
		int count = is.readInt();

		for (int i = 0; i < count; i++) {

			DocumentInfo info = new DocumentInfo();
			DocumentSearchResultEntry e = new DocumentSearchResultEntry();
			e.doc = info;
			infoList.add(e);

			e.score = is.readFloat();

			info.documentID = DocumentID.fromStream(is);
			info.title = LabnoteUtil.readStringN(is, DocumentInfo.maxTitleLength);
			info.author = AuthorID.fromStream(is);
			info.dateCreate = is.readLong();

			// Group and project IDs are read with a limit of 500 each, and attribute keys with
			// 100.
			int numGroup = is.readInt();
			for (int j = 0; j < numGroup; j++) {
				info.group.add(GroupID.parseID(LabnoteUtil.readStringN(is, 500)));
			}

			int numProj = is.readInt();
			for (int j = 0; j < numProj; j++) {
				info.projects.add(ProjectID.parseID(LabnoteUtil.readStringN(is, 500)));
			}

			int numTags = is.readInt();
			for (int j = 0; j < numTags; j++) {
				info.tags.add(new TagID(LabnoteUtil.readStringN(is, TagID.maxLength)));
			}

			int numAttr = is.readInt();
			for (int j = 0; j < numAttr; j++) {
				info.attributes.put(new AttributeID(LabnoteUtil.readStringN(is, 100)), LabnoteUtil.readStringN(is, DocumentInfo.maxAttributeValueLength));
			}

			BlobID currentRevision = BlobID.fromStream(is);

			CompressedRevisionGraph revgraph = new CompressedRevisionGraph(LabnoteUtil.readStringN(is, 10000));

			int numSignedBy = is.readInt();

			LinkedList<AuthorID> signedBy = new LinkedList<AuthorID>();
			for (int j = 0; j < numSignedBy; j++) {
				signedBy.add(AuthorID.fromStream(is));
			}

			// Only the current revision, graph and signers travel on the wire; the second and
			// third constructor arguments are filled with false and an empty list on every read.
			RevisionStatus rs = new RevisionStatus(currentRevision, false, new LinkedList<>(), revgraph, signedBy);

			info.revstatus = rs;
		}
	}

	public boolean equalContent(Message msg) {
		MessageDocumentInfoAnswer o = (MessageDocumentInfoAnswer) msg;
		if (this.infoList.size() != o.infoList.size())
			return false;
		// Entries are matched by index, so the same entries in a different order compare as
		// unequal.
		for (int i = 0; i < this.infoList.size(); i++) {
			DocumentSearchResultEntry infoA = this.infoList.get(i);
			DocumentSearchResultEntry infoB = o.infoList.get(i);
			if (!infoA.doc.equals(infoB.doc) || (infoA.score!=infoB.score)) {
				return false;
			}
		}
		return true;
	}


	public void randomContent() throws IOException {
		// Adds ten random entries on top of whatever the list already holds.
		for (int i = 0; i < 10; i++)
			infoList.add(DocumentSearchResultEntry.randomInstance());
	}

}
