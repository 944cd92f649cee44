/*
 * Matches documents by testing a MatchPattern, built from the search string, against the
 * document's attribute names, and prints as Attribute: followed by the quoted pattern.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Query for attributes
 */
public class DocumentQueryAttribute extends DocumentQuery {

	private MatchPattern p;
	
	public DocumentQueryAttribute(String s) {
		p = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		// Only the map's keys go to the pattern, so attribute values are never searched.
		return p.matchesAny(info.attributes.keySet());
	}

	@Override
	public String prettyPrint() {
		return "Attribute:" + escapeString(p.toString());
	}

	public String getSearchString() {
		return p.getSearchString();
	}
}
