/*
 * Matches documents whose group, turned into a string, is accepted by a MatchPattern built from
 * the search string, and prints as Group: followed by the quoted pattern.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Query for the group of the document
 */
public class DocumentQueryGroup extends DocumentQuery {

	private MatchPattern p;
	
	public DocumentQueryGroup(String s) {
		p = new MatchPattern(s);
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		return p.matches(info.group.toString());
	}

	@Override
	public String prettyPrint() {
		return "Group:" + escapeString(p.toString());
	}

	public String getSearchString() {
		return p.getSearchString();
	}
}
