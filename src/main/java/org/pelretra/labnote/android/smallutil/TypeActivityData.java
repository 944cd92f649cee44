/*
 * Serializable holder that carries one typed value between InsertTypeView and the activities it
 * starts, stored as an intent extra under intentName.
 */
package org.pelretra.labnote.android.smallutil;

import java.io.Serializable;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class TypeActivityData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public LimsAttributeValue typedata;
	
	public Object callerExtra;
	
	static public String intentName = "TYPEDATA";
	static public String extraName = "CALLEREXTRA";

}
