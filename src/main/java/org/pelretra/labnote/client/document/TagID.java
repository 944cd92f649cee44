/*
 * Wraps one tag string, and equality, hashing and ordering all come from that string. parseID
 * simply wraps the text, so toString and parseID round-trip exactly.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

/*******************************************************************************
 * The ID of a tag is a single line of text, can contain UTF-8 characters  
 ******************************************************************************/
public class TagID implements Serializable, Comparable<TagID>,FavouriteObject<TagID> {
	public static int maxLength=1000;
	
	private String name;
	
	/**
	 * A null name throws, so no TagID ever holds null, which equals, hashCode and compareTo depend
	 * on.
	 */
	public TagID(String name) {
		this.name=name;
		if(name==null)
			throw new RuntimeException("Cannot create null tag"); 
	}

	public String toString() {
		return name;
	}
	
	public boolean equals(Object obj) {
		boolean result=false;
		if(obj instanceof TagID) {
			TagID other=(TagID)obj;
			if(name.equals(other.name)) {
				result=true;
			}
		}
		return result;
	}
	
	
	public int hashCode() {
		return name.hashCode();
	}
	
	
	
	public static TagID parseID(String text) {
		return new TagID(text);		
	}

	@Override
	public int compareTo(TagID other) {
		return name.compareTo(other.name);
	}


}
