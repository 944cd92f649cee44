package org.pelretra.labnote.client.permission;

import java.io.Serializable;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * Equality, hashing and ordering all use only the raw string, so two ids are equal exactly when
 * their text is equal.
 */
public class RoleID implements Comparable<RoleID>, Serializable{
	public static int maxLength = 200;
	/**
	 * Role for the guest user, i.e., not logged in
	 */
	public static final RoleID GUEST=new RoleID("u:guest");
	
	private String data;
	/**
	 * Create a RoleID from a String
	 * @param s Data
	 */
	public RoleID(String s)
	{
		data=s;
		// A comma is never allowed because role lists are stored comma-separated; a comma inside
		// an id would split it into two roles when read back.
		if(data==null)throw new RuntimeException("Null data");
		if(data.contains(","))throw new RuntimeException("RoleID cannot contain ,");
	}
	
	/**
	 * Create a role from a GroupID
	 * @param groupID
	 */
	public RoleID(GroupID groupID) 
	{
		if(groupID==null)throw new RuntimeException("Null data");
		// The "g:" prefix marks a group role; getGroup removes these two characters again.
		data="g:"+groupID.toString();
		if(data.contains(","))throw new RuntimeException("RoleID cannot contain ,");
	}
	
	/**
	 * Create a role from an AuthorID
	 * @param author
	 */
	public RoleID(AuthorID author) 
	{
		if(author==null)throw new RuntimeException("Null data");
		// The "a:" prefix marks an author role; getAuthor removes these two characters again.
		data="a:"+author.toString();
		if(data.contains(","))throw new RuntimeException("RoleID cannot contain ,");
	}
	
	/**
	 * Get the author for this role, i.e., the individual user
	 * @return The author, or null if not an author
	 */
	public AuthorID getAuthor()
	{
		return data.startsWith("a:")?AuthorID.parseID(data.substring(2)):null;
	}
	
	/**
	 * Get the group for this role
	 * @return Null if this is not a group
	 */
	public GroupID getGroup()
	{
		return data.startsWith("g:")?GroupID.parseID(data.substring(2)):null;
	}
	
	@Override
	public int hashCode() {
		return data.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RoleID){
			RoleID o=(RoleID)obj;
			return toString().equals(o.toString());
		}else{
			return false;
		}
	}
	@Override
	public String toString() {
		return data;
	}
	
	@Override
	public int compareTo(RoleID o) {
		return toString().compareTo(o.toString());
	}
	/**
	 * Parse the string representation of this as ID
	 * @param data
	 * @return RoleID for this data
	 */
	public static RoleID parseID(String data){
		return new RoleID(data);
	}

	/**
	 * Create random instance for testing
	 * @return A random instance
	 */
	public static RoleID randomInstance() {
		// Half of the ids are authors and half are "u:" ids built from 100 random characters.
		return Math.random()<0.5?new RoleID(AuthorID.randomInstance()):new RoleID("u:"+LabstoryTestUtil.randomString(100));
	}
}
