/*
 * Identifies an attribute by its non-null name string; equality, hashing and ordering all follow
 * that string, so IDs with the same name are interchangeable in maps and sorted sets.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

public class AttributeID implements Serializable, Comparable<AttributeID>, FavouriteObject<AttributeID>{
	private String name;
	public static final int maxLength=100;
	
	public AttributeID(String name) {
		this.name=name;
		// The check runs after assignment, but the throw still stops an instance with a null name
		// from being returned.
		if(name==null)
			throw new RuntimeException("Cannot create null tag");
	}
	
	public String toString() {return name;}

	public boolean equals(Object obj) {
		if(obj instanceof AttributeID) {
			AttributeID o=(AttributeID)obj;
			return name.equals(o.name);
		} else
			return false;
	}

	public int hashCode() {
		return name.hashCode();
	}
	
	/**
	 * Parse a string that represents an attribute
	 */
	public static AttributeID parseID(String text) {
		return new AttributeID(text);
	}

	public int compareTo(AttributeID o) {
		return name.compareTo(o.name);
	}
}
