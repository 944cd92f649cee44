package org.pelretra.labnote.android.lims.common;

import java.io.Serializable;

import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;

/**
 * One entry in the attribute picker: the reference says where the attribute comes from, the
 * declaration is used to print it.
 */
public class LimsSelectFromListAttributeData implements Serializable {

	public LimsSelectFromListAttributeData() {
	}
	
	//attribute belongs to the table with given reference 
	public LimsAttributeReference ref;
	
	//data declaration
	public LimsAttributeDeclaration decl;

}
