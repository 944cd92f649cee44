package org.pelretra.labnote.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 with the standard alphabet and padding.
 */
public class Base64 {

	/** Decodes, skipping line breaks and other characters outside the alphabet. */
	public static byte[] decode(String s) {
		// The MIME decoder ignores characters outside the alphabet, line breaks included.
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Same as decode.
	 */
	public static byte[] decodeFast(String s) {
		return decode(s);
	}

	/** @param lineSep if true, breaks lines after 76 characters with CRLF */
	public static char[] encodeToChar(byte[] arr, boolean lineSep) {
		return encodeToString(arr, lineSep).toCharArray();
	}

	public static String encodeToString(byte[] arr, boolean lineSep) {
		// The MIME encoder writes lines of 76 characters joined by CRLF, with no separator at the
		// end. Base64 output is plain ASCII, hence US_ASCII.
		byte[] enc = (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(arr);
		return new String(enc, StandardCharsets.US_ASCII);
	}
}
