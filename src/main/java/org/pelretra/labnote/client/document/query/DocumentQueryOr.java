/*
 * Matches a document when either wrapped query matches, and prints itself as a parenthesized OR
 * expression.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Query for logical OR
 */
public class DocumentQueryOr extends DocumentQuery {
	private DocumentQuery a;
	private DocumentQuery b;
	
	/**
	 * Operands are not null-checked here; DocumentQuery.orQuery returns the other operand instead
	 * of building this when one side is null.
	 */
	public DocumentQueryOr(DocumentQuery a, DocumentQuery b) {
		this.a = a;
		this.b = b;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		// Short-circuits: b is evaluated only for documents that a rejects.
		return a.matchesInfo(info) || b.matchesInfo(info);
	}

	@Override
	public String prettyPrint() {
		return "(" + a.prettyPrint() + " OR " + b.prettyPrint() + ")";
	}

	public DocumentQuery getA() {
		return a;
	}

	public DocumentQuery getB() {
		return b;
	}
}
