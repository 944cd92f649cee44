/*
 * Matches documents whose ID, turned into a string, is accepted by a MatchPattern built from the
 * search string, and prints as ID: followed by the quoted pattern.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Query for document ID
 */
public class DocumentQueryDocumentID extends DocumentQuery {

	private MatchPattern p;
	
	public DocumentQueryDocumentID(String s) {
		p = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		return p.matches(info.documentID.toString());
	}

	@Override
	public String prettyPrint() {
		return "ID:" + escapeString(p.toString());
	}

	public String getSearchString() {
		return p.getSearchString();
	}
}
