package org.pelretra.labnote.client.document.query;

import java.io.Serializable;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * A class wrapping the complexity of a simple query
 */
public abstract class DocumentQuery implements Serializable {
	/**
	 * Test function for the matching rules
	 * @param info Info of individual document
	 * @return Returns true if the document is a valid hit for this query
	 */
	public abstract boolean matchesInfo(DocumentInfo info);
	
	/**
	 * Returns a string that reproduces this query, so
	 * you can get a prettyPrint(), parse it back, and get the same
	 * query
	 * @return
	 */
	public abstract String prettyPrint();
	
	
	@Override
	public String toString() {
		return "Query {" + prettyPrint() + "}";
	}
	
	/**
	 * Creates a logical OR from any of the operands, but
	 * it returns the not NULL one, if only one is present and not NULL
	 * @param a Query A
	 * @param b Query B
	 * @return Combined query
	 */
	public static DocumentQuery orQuery(DocumentQuery a, DocumentQuery b) {
		if(a == null) {
			return b;
		} else {
			if(b == null) 
				return a;
			else
				return new DocumentQueryOr(a, b);
		}
	}

	/**
	 * Creates a logical AND from any of the operands, but
	 * it returns the not NULL one, if only one is present and not NULL
	 * @param a Query A
	 * @param b Query B
	 * @return Combined query
	 */
	public static DocumentQuery andQuery(DocumentQuery a, DocumentQuery b) {
		if(a == null) {
			return b;
		} else {
			if(b == null) 
				return a;
			else
				return new DocumentQueryAnd(a, b);
		}
	}
	
	/**
	 * Only wraps s in quotes; embedded quotes are not escaped.
	 */
	protected static String escapeString(String s) {
		return "\"" + s + "\"";
	}

	/**
	 * Always returns null.
	 */
	public static DocumentQuery randomInstance() {
		System.out.println("not impl " + DocumentQuery.class);
		return null;
	}
}
