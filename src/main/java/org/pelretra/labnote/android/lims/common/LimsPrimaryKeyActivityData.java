/*
 * Serializable carrier for LimsPrimaryKeyActivity holding the key attributes and the table
 * declaration they are chosen from.
 */
package org.pelretra.labnote.android.lims.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;

public class LimsPrimaryKeyActivityData implements Serializable {

	public LimsPrimaryKeyActivityData() {
	}

	//input/output
	public List<LimsAttributeID> list=new LinkedList<LimsAttributeID>();
	
	//can be used to pass data along
	public Object callerExtra;
	
	//"from" table declaration,
	public DocumentObjectLimsTableDeclaration fromTableDecl;
			
	/**
	 * Copying into a HashSet drops duplicate IDs and the list order.
	 */
	public LimsPrimaryKey toPrimaryKey() {
		return new LimsPrimaryKey(new HashSet<LimsAttributeID>(list));
	}

	/**
	 * Appends the key's attributes to any already listed rather than replacing them.
	 */
	public void fromPrimaryKey(LimsPrimaryKey fk) {
		list.addAll(fk.getFromKeys());
	}
	
}
