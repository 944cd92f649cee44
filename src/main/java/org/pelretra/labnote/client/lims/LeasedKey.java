package org.pelretra.labnote.client.lims;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.permission.RoleID;

/**
 * Encrypted key whose plaintext value we know currently. Not persistent.
 * 
 */
public class LeasedKey {
	/**
	 * Attribute reference whose key it is.
	 */
	public LimsAttributeReference attr;
	/**
	 * Plaintext attribute value.
	 */
	public LimsAttributeValue value;
	/**
	 * Milliseconds time since epoch, the key should be forgotten about.
	 */
	public long leaseTime;
	/**
	 * The precise time when the key will be forgotten about.
	 */
	public long invalidateTime;
	/**
	 * Roles attached to this lease; the list starts out empty.
	 */
	public LinkedList<RoleID> roles = new LinkedList<RoleID>();
}
