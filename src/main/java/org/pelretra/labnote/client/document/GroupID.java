/*
 * Identifies a group by its creator's name and email plus a group name. toString writes the three
 * as "name <email> group" and parseID reads that form back. equals, hashCode and compareTo all use
 * the same three fields, so the ID works as a map key and sorts by name, then email, then group.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

/*******************************************************************************
 * The ID of a group is a triple - who made it, and a name
 ******************************************************************************/
public class GroupID implements Serializable, Comparable<GroupID>,FavouriteObject<GroupID> {
	public static final int maxLength = 500;
	
	private String name, email, group;
	
	public GroupID(String name, String email, String group) {
		this.name=name;
		this.email=email;
		this.group=group;
	}

	public GroupID(AuthorID author, String group) {
		this.name=author.getName();
		this.email=author.getEmail();
		this.group=group;
	}

	public String toString() {
		return name+" <"+email+"> "+group;
	}
	
	public boolean equals(Object obj) {
		boolean result=false;
		if(obj instanceof GroupID) {
			GroupID other=(GroupID)obj;
			if(name.equals(other.name) && 
					email.equals(other.email) &&
					group.equals(other.group)) {
				result=true;
			}
		}
		return result;
	}
	
	public int hashCode() {
		return name.hashCode() + email.hashCode()+group.hashCode();
	}
	


	/**
	 * Splits at the last '<' and last '>'. For "jane <jdoe> Foo", '<' is at 5 and '>' at 10,
	 * giving name "jane", email "jdoe" and group "Foo" from index 12, which skips the space after
	 * '>'.
	 */
	public static GroupID parseID(String text) {
		int index=text.lastIndexOf("<");
		int index2=text.lastIndexOf(">");
		// A '<' at index 0 is rejected as well, because the name would be empty and index-1 below
		// would fall outside the string.
		if(index<=0 || index2==-1)
			throw new RuntimeException("Invalid group id: "+text);
		if(text.charAt(index-1)!=' ')
			throw new RuntimeException("Parse error: No space before <");
			
		String name=text.substring(0,index-1);
		String email=text.substring(index+1,index2);
		String group=text.substring(index2+2);
		
		return new GroupID(name, email, group);
	}

	public static void main(String[] args) {
		System.out.println(parseID("jane <jdoe> Foo"));
	}

	public String getName() {
		return name;
	}
	public String getEmail() {
		return email;
	}
	public String getGroup() {
		return group;
	}
	@Override
	public int compareTo(GroupID other) {
		int cmp=name.compareTo(other.name);
		if(cmp==0)
		{
			cmp=email.compareTo(other.email);
			if(cmp==0)
				cmp=group.compareTo(other.group);
		}
		return cmp;
	}


}
