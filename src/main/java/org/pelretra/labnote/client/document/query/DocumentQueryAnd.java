/*
 * Matches a document only when both wrapped queries match, and prints itself as a parenthesized
 * AND expression.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Query for a logical AND of two queries
 */
public class DocumentQueryAnd extends DocumentQuery {
	private DocumentQuery a;
	private DocumentQuery b;
	
	public DocumentQuery getA() {
		return a;
	}
	public DocumentQuery getB() {
		return b;
	}
	
	/**
	 * Operands are not null-checked here; DocumentQuery.andQuery returns the other operand instead
	 * of building this when one side is null.
	 */
	public DocumentQueryAnd(DocumentQuery a, DocumentQuery b) {
		this.a = a;
		this.b = b;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		// Short-circuits: b is evaluated only for documents that a accepts.
		return a.matchesInfo(info) && b.matchesInfo(info);
	}

	@Override
	public String prettyPrint() {
		return "(" + a.prettyPrint() + " AND " + b.prettyPrint() + ")";
	}

}
