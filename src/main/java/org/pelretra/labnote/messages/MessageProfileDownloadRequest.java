/*
 * Request naming one author ID plus two flags, includeKey and includeFavourites. The wire layout
 * is the ID string followed by the two booleans in that order, and unserializeMessage reads them
 * back in the same order. setMessage or randomContent must run before serializing or comparing,
 * since both dereference the ID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class MessageProfileDownloadRequest extends Message {
	private AuthorID id;
	private boolean includeKey;
	private boolean includeFavourites;
	
	public void setMessage(AuthorID id,boolean includeKey,boolean includeFavourites) {
		this.id = id;
		this.includeKey = includeKey;
		this.includeFavourites = includeFavourites;
		}
	
	public AuthorID getAuthorID() { return this.id; }

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, this.id.toString());
		dos.writeBoolean(this.includeKey);
		dos.writeBoolean(this.includeFavourites);
		}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// The ID string read here may be up to 10000 long, a looser bound than the 1000 used for
		// author IDs in the profile list answer.
		this.id = AuthorID.parseID( LabnoteUtil.readStringN(is, 10000));
		this.includeKey = is.readBoolean();
		this.includeFavourites = is.readBoolean();
		}

	@Override
	public boolean equalContent(Message msg) {
		MessageProfileDownloadRequest o = (MessageProfileDownloadRequest) msg;
		return this.id.equals(o.id)
			&& this.includeKey==o.includeKey
			&& this.includeFavourites==o.includeFavourites;
		}

	@Override
	public void randomContent() throws IOException {
		this.id = AuthorID.randomInstance();
		// The flags are set in the reverse of their wire order; this has no effect, since each is
		// a separate field.
		this.includeFavourites = LabstoryTestUtil.randomBoolean();
		this.includeKey = LabstoryTestUtil.randomBoolean();
		}

}
