/*
 * Identifies an author by name and email, with a text form "name <email>" used for ordering and
 * for stream I/O: write stores toString and fromStream parses it back with parseID.
 */
package org.pelretra.labnote.client.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.favourite.FavouriteObject;

/**
 * The class used to uniquely identify a user/credential such as an author
 */
public class AuthorID implements Serializable, Comparable<AuthorID>,FavouriteObject<AuthorID> {
	private String name;
	private String email;
	public static final int maxLength=500;
	
	public AuthorID(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public boolean equals(Object obj) {
		if(obj instanceof AuthorID) {
			AuthorID o=(AuthorID)obj;
			return name.equals(o.name) &&
			email.equals(o.email);
		} else
			return false;
	}

	/**
	 * Sums both field hashes, so it stays consistent with equals, which compares both fields.
	 */
	public int hashCode() {
		return name.hashCode()+email.hashCode();
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
	
	public String toString() {
		return getName()+" <"+getEmail()+">";
	}
	
	/**
	 * Parse a string that represents an author, in the form "name <email>"
	 */
	public static AuthorID parseID(String text) {
		AuthorID id;
		// Text that does not end in '>' yields a placeholder author rather than throwing.
		if(text.charAt(text.length()-1)!='>') {
			id=new AuthorID("parse error","error@host.com");
		} else {
			int index=text.lastIndexOf("<");
			if(text.charAt(index-1)!=' ') {
				id=new AuthorID("parse error","error@host.com");
			} else {
				String email=text.substring(index+1, text.length()-1);
				String name=text.substring(0, index-1);
				
				// Empty parts are replaced by fixed defaults, so the result never has an empty
				// name or email.
				if(email.equals(""))
					email="noemail.com";
				if(name.equals(""))
					name="noname";
				
				id=new AuthorID(name,email);
			}
		}
		
		return id;
	}
	
	public static void main(String[] args) {
		System.out.println(parseID("Jane Doe <jane@mail.example>"));			
	}

	public int compareTo(AuthorID  o) {
		return this.toString().compareTo(o.toString());
	}

	public void write(DataOutputStream os) throws IOException {
		LabnoteUtil.writeString(os,toString());		
	}
	
	public static AuthorID fromStream(DataInputStream is) throws IOException {
		return parseID(LabnoteUtil.readStringN(is, 1000));
	}
	
	public static AuthorID randomInstance() {
		return new AuthorID(""+Math.random(),""+Math.random()+"@"+Math.random());
	}
}
