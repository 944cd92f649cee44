/*
 * Turns a value into display text by testing its runtime class in a fixed order and handing it to
 * a per-type formatter. A null value becomes "N/A", and any class not listed falls back to
 * toString().
 */
package org.pelretra.labnote.android.type;

import android.content.Context;

import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

public class ALimsValueFormatter {

	public static String format(Context context, LimsAttributeValue v) {
		String s;
		if(v==null)
			s = "N/A";
		else if(v instanceof LimsAttributeValueTime){
			s = AUtil.formatDateTime(context, ((LimsAttributeValueTime)v).getValue());
		}
		else if(v instanceof LimsAttributeValueDuration){
			s = LabnoteUtil.formatDuration(((LimsAttributeValueDuration)v).getValue());
		}
		else if(v instanceof LimsAttributeValueMapcoord){
			LimsAttributeValueMapcoord c = (LimsAttributeValueMapcoord)v;
			// Latitude comes first, then a comma with no space, then longitude.
			s = c.getLatitudeDecimal()+","+c.getLongitudeDecimal();
		}
		else if(v instanceof PseudoValueCount){
			PseudoValueCount c = (PseudoValueCount)v;
			s = c.getCommaSeparated();
		}
		else if(v instanceof LimsAttributeValueText){
			s = ((LimsAttributeValueText)v).getValue();
		}
		else if(v instanceof LimsAttributeValueInteger){
			// Concatenating with an empty string turns the int into decimal text.
			s = ""+((LimsAttributeValueInteger)v).getValue();
		}
		else
			s = v.toString();
		return s;
	}

}
