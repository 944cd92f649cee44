package org.pelretra.labnote.client.permission;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Permission which is granted to a given role
 */
public class RolePermission implements Serializable
{
	/**
	 * Administration permission
	 */
	public static final PermissionBit ADMIN=new PermissionBit("a");
	
	/**
	 * Allow creation of new documents
	 */
	public static final PermissionBit CREATEDOCUMENT=new PermissionBit("c");

	/**
	 * The level of permissions granted by this rule
	 */
	public PermissionSet bits=new PermissionSet();
	
	/**
	 * Roles from which permissions should be inherited
	 */
	public Set<RoleID> inherits=new TreeSet<>();
	
	/**
	 * Get all permission strings
	 * @return List of all permissions tracked by Labnote
	 */
	public static List<PermissionBit> permissionNames()
	{
		return Arrays.asList(ADMIN,CREATEDOCUMENT);
	}

	/**
	 * Construct a permission
	 */
	public RolePermission() {}
	
	/**
	 * Construct role permission from another object
	 * @param rp
	 */
	public RolePermission(RolePermission rp) 
	{
		// The inherited set gets a new set of its own and the bits get a new PermissionSet, so
		// changing the copy does not touch rp's sets.
		inherits.addAll(rp.inherits);
		bits=new PermissionSet(rp.bits);
	}
	
	// -------------------- Standard objects -------------------	

	@Override
	public int hashCode() {
		// This hashes the same two fields that equals compares, so objects that are equal have the
		// same hash.
		return bits.hashCode()+inherits.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RolePermission){
			RolePermission o=(RolePermission)obj;
			return inherits.equals(o.inherits)&&bits.equals(o.bits);
		}else{
			return false;
		}
	}
	
	@Override
	public RolePermission clone()
	{
		return new RolePermission(this);
	}

	
}
