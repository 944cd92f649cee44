/*
 * Checked exception the parser throws for input it cannot parse.
 */
package org.pelretra.r.parser;

public class ParseException extends Exception {

	public ParseException(String string) {
		super(string);
	}

	public ParseException() {
	}

}
