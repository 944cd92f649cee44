/*
 * Matches documents whose author, turned into a string, is accepted by a MatchPattern built from
 * the search string, and prints as Author: followed by the quoted pattern.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Query for document Author
 */
public class DocumentQueryAuthor extends DocumentQuery {

	private MatchPattern p;
	
	public DocumentQueryAuthor(String s) {
		p = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		return p.matches(info.author.toString());
	}

	@Override
	public String prettyPrint() {
		return "Author:" + escapeString(p.toString());
	}

	public String getSearchString() {
		return p.getSearchString();
	}
}
