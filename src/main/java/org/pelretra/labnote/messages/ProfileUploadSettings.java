/*
 * Holds three profile upload flags; equals compares all three and returns false for any object of
 * another type.
 */
package org.pelretra.labnote.messages;

public class ProfileUploadSettings {
	public boolean publicKey;
	public boolean privateKey;
	public boolean favourites;
	
	public boolean equals(Object obj) {
		if(obj instanceof ProfileUploadSettings) {
			ProfileUploadSettings o = (ProfileUploadSettings)obj;
			return this.publicKey == o.publicKey && this.privateKey == o.privateKey && this.favourites == o.favourites;
		}
		return false;
	}

}
