package org.pelretra.labnote.client.docobject.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

public class TextAttrEncoder {
	public static String formatCoordText(LimsAttributeValueMapcoord c) {
		return "coord:"+c.getLatitudeDecimal()+","+c.getLongitudeDecimal();
	}

	public static String formatURL(TextElementLink c) {
		return c.link;
	}
	public static String formatURL(TextElementValue c) {
		// The value goes through LimsAttributeType's tuple form, so parseURL can rebuild it with
		// fromTuple.
		byte[] arr=LimsAttributeType.toTuple(c.value).toBytes();
		String s="value://enc/"+encode4(arr);
		return s;
	}
	public static TextElement parseURL(String url) {
		TextElement element;
		if(url.startsWith("value://enc/")) {
			String s=url.substring("value://enc/".length());
			// The decoded bytes are read as UTF-8 before the tuple is parsed.
			String dec=new String(decode4(s), Charset.forName("UTF-8"));
			TupleFormat tf=TupleFormat.parseString(dec);
				element=new TextElementValue(LimsAttributeType.fromTuple(tf));
		} else {
			// Any URL without the value prefix becomes a link element, and a warning is printed to
			// standard output.
			System.out.println("Warning: General link, from url: "+url);
			element=new TextElementLink(url);
		}
		return element;
	}
	
	/**
	 * Get how this value should be represented in the text area
	 */
	public static TextElement elementFromType(LimsAttributeValue value) {
		final TextElement element;

		// Text, integer, decimal and boolean values become plain strings and so lose their type;
		// every other value is kept whole inside a value element.
		if(value instanceof LimsAttributeValueText) {
			element=new TextElementString(((LimsAttributeValueText)value).getValue());
		} else if(value instanceof LimsAttributeValueInteger) {
			element=new TextElementString(""+((LimsAttributeValueInteger)value).getValue());
		} else if(value instanceof LimsAttributeValueDecimal) {
			element=new TextElementString(""+((LimsAttributeValueDecimal)value).getValue());
		} else if(value instanceof LimsAttributeValueBoolean) {
			boolean b=((LimsAttributeValueBoolean)value).getValue();
			element=new TextElementString(b?"true":"false");
		} else {
			element=new TextElementValue(value);
		}

		return element;
	}

	/**
	 * Encode each byte as two letters from 'a', lower nibble first, then upper nibble
	 */
	public static String encode4(byte[] arr) {
		StringBuilder sb=new StringBuilder();
		final int base='a';
		for(byte bb:arr) {
			int b=bb;
			// b is sign-extended from the byte, but both masks keep only the low eight bits.
			// Example: byte 0x3C gives lower 12 and upper 3, which are written as "md".
			int lower=(b&0xF);
			int upper=(b&0xF0)>>4;
			sb.append((char)(base+lower));
			sb.append((char)(base+upper));
		}
		return sb.toString();
	}

	public static byte[] decode4(String s) {
		final int base='a';
		// Uses two characters per byte, so with an odd length the last character is ignored. Each
		// pair is read lower nibble first, so "md" becomes (3<<4)|12 = 0x3C.
		byte[] arr=new byte[s.length()/2];
		for(int cur=0;cur<s.length()/2;cur++) {
			int a=s.charAt(cur*2);
			int b=s.charAt(cur*2+1);
			arr[cur]=(byte)((b-base)<<4|(a-base));
		}
		return arr;
	}
	
	public static void main(String[] args) {
		try {
			// Round-trips a UTF-8 string with non-ASCII characters through encode4 and decode4,
			// then prints both the encoding and the decoded text.
			byte[] arr=("f20092sdfkjdsf()#\u00a4%%\u00a4\u00a4&/&/(&/(&").getBytes("UTF-8");
			System.out.println(encode4(arr));
			byte narr[]=decode4(encode4(arr));
			String out=new String(narr, Charset.forName("UTF-8"));
			System.out.println(out);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
