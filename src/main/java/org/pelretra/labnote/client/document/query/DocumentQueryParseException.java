/*
 * Checked exception that DocumentQueryParser.parse throws, carrying a message about unparseable
 * query text.
 */
package org.pelretra.labnote.client.document.query;

public class DocumentQueryParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentQueryParseException(String msg) {
		super(msg);
	}

}
