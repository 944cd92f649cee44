/*
 * Turns one LIMS attribute value into the text that the list, table and tree models show, choosing
 * the format by the value's runtime type.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * How a LIMS value is shown in the Qt client (the Android client's ALimsValueFormatter).
 */
public class QLimsValueFormatter {

	/** Null shows as "N/A"; times, durations and coordinates are formatted, other values as text. */
	public static String formatValue(LimsAttributeValue v) {
		String s;
		// Null is handled first because instanceof is false for null, and the final v.toString()
		// would throw on it.
		if(v==null)
			s = "N/A";
		else if(v instanceof LimsAttributeValueTime)
			s = QTutil.formatDateTime(((LimsAttributeValueTime)v).getValue());
		else if(v instanceof LimsAttributeValueDuration)
			s = LabnoteUtil.formatDuration(((LimsAttributeValueDuration)v).getValue());
		else if(v instanceof LimsAttributeValueMapcoord){
			LimsAttributeValueMapcoord c = (LimsAttributeValueMapcoord)v;
			// Decimal latitude, then longitude, joined by a bare comma: 48.21 and 16.37 give
			// "48.21,16.37".
			s = c.getLatitudeDecimal()+","+c.getLongitudeDecimal();
		}
		else if(v instanceof LimsAttributeValueText)
			s = ((LimsAttributeValueText)v).getValue();
		else if(v instanceof LimsAttributeValueInteger)
			s = ""+((LimsAttributeValueInteger)v).getValue();
		else
			s = v.toString();
		return s;
	}
}
