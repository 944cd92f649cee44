/*
 * Carries an author profile together with upload settings. setMessage stores the settings and
 * builds a new AuthorProfile from the given profile and those settings. The wire form is the
 * privateKey flag, the favourites flag, then the profile's tuple text, built using the privateKey
 * flag. Reading restores both flags into fresh settings and parses the text into a fresh profile.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class MessageProfileUpdate extends Message {
	private AuthorProfile prof;
	private ProfileUploadSettings s;
	
	public void setMessage(AuthorProfile p,ProfileUploadSettings s) {
		this.s = s;
		this.prof = new AuthorProfile(p,s);
		}

	@Override
	public void serializeMessage(DataOutputStream os) throws IOException {
		os.writeBoolean(this.s.privateKey);
		os.writeBoolean(this.s.favourites);
		// The tuple is built with the same privateKey flag written just above, so the receiver
		// knows which form it gets.
		LabnoteUtil.writeString(os, this.prof.toTuple(this.s.privateKey).toString());
		}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		this.s = new ProfileUploadSettings();
		this.s.privateKey = is.readBoolean();
		this.s.favourites = is.readBoolean();
		
		this.prof = new AuthorProfile();
		// The profile text may run up to 100000, far more than the ID strings elsewhere in these
		// messages.
		String s = LabnoteUtil.readStringN(is, 100000);
		this.prof.fromTuple(TupleFormat.parseString(s));
		}

	@Override
	public boolean equalContent(Message msg) {
		MessageProfileUpdate o = (MessageProfileUpdate) msg;
		return this.prof.equals(o.prof)
			&&this.s.equals(o.s);
		}
	
	public AuthorProfile getProfile() { return this.prof; }

	@Override
	public void randomContent() throws IOException {
		// Random content is just default instances, so a round trip compares two default profiles
		// and settings.
		this.prof = new AuthorProfile();
		this.s = new ProfileUploadSettings();
		}

}
