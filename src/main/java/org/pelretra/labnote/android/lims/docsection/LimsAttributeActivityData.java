/*
 * Serializable bundle passed to and from LimsAttributeActivity, holding the attribute id, its
 * declaration and an extra object the activity hands back untouched.
 */
package org.pelretra.labnote.android.lims.docsection;

import java.io.Serializable;

import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

public class LimsAttributeActivityData implements Serializable {
	public Object callerExtra;
	
	public LimsAttributeID id = new LimsAttributeID("");
	public LimsAttributeDeclaration attr = new LimsAttributeDeclaration();
	
	public LimsAttributeActivityData() {
		// New data starts as a text attribute, so the activity's spinner finds its type.
		attr.type = LimsAttributeTypeText.getInstance(); 
	}
}
