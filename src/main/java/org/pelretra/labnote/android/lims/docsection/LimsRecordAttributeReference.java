package org.pelretra.labnote.android.lims.docsection;

import java.io.Serializable;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;

/**
 * LIMS RECORD REFERENCE ATTRIBUTE FOR EDITING
 *
 * This object is used to represent the location in a document where an open record exists
 *
 */
@SuppressWarnings("serial")
public class LimsRecordAttributeReference implements Serializable{
	/**
	 * Together with attrID this locates one attribute of one subrecord; the no-arg constructor
	 * leaves it at 0.
	 */
	public int subrecordID;
	public LimsAttributeID attrID;
	

	public LimsRecordAttributeReference(){
	}
	
	public LimsRecordAttributeReference(int subrecord,LimsAttributeID attrID) {
		this.subrecordID=subrecord;
		this.attrID=attrID;
	}
}
