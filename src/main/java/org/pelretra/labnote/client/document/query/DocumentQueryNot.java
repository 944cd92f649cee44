/*
 * Inverts one wrapped query's result and prints as NOT followed by the operand in parentheses.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Query for a logical NOT of a query
 */
public class DocumentQueryNot extends DocumentQuery {
	private DocumentQuery a;
	
	public DocumentQuery getA() {
		return a;
	}
	
	/**
	 * The operand is not null-checked; a null one fails on the first match or print.
	 */
	public DocumentQueryNot(DocumentQuery a) {
		this.a = a;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		return !a.matchesInfo(info);
	}

	@Override
	public String prettyPrint() {
		return "NOT (" + a.prettyPrint() + ")";
	}

}
