/*
 * Carries an author profile as a gift, written as a tuple from toTuple(true) and read back into a
 * new AuthorProfile. It counts as present when author storage already has a profile with the same
 * author id, and copying stores it through the client.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class GiftObjectAuthor implements GiftObject {

	public AuthorProfile p;
	
	@Override
	public void fromStream(DataInputStream dis) throws IOException{
		p=new AuthorProfile();		
		p.fromTuple(TupleFormat.fromStream(dis, 100000));		
	}
	
	@Override
	public void toStream(DataOutputStream dos) throws IOException{
		p.toTuple(true).toStream(dos);
	}

	@Override
	public boolean giftExistsLocally(Client client) throws IOException {
		return client.authorStorage.getProfile(p.authorID) != null;
	}

	@Override
	public void copyGift(Client client) throws IOException {
		client.storeProfile(p);
	}
}
