package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

/**
 * matchesInfo tests the pattern against the tag list, the same as DocumentQueryTag.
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
		return p.matchesAny(info.tags);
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
