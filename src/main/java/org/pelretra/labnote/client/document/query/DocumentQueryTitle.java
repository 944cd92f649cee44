/*
 * Query leaf for title:<pattern>, built by DocumentQueryParser. Unlike the tag and project
 * queries, which test collections with matchesAny, it tests the single title string with matches.
 * prettyPrint escapes the pattern for display.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * Matches documents whose title fits the pattern.
 */
public class DocumentQueryTitle extends DocumentQuery
	{
	private MatchPattern p;
	
	public DocumentQueryTitle(String s)
		{
		p=new MatchPattern(s);
		}

	@Override
	public boolean matchesInfo(DocumentInfo info)
		{
		return p.matches(info.title);
		}

	@Override
	public String prettyPrint()
		{
		return "Title:"+escapeString(p.toString());
		}
	
	public String getSearchString()
		{
		return p.getSearchString();
		}
	
	}
