/*
 * Query leaf for tag:<pattern>, where a document matches when the MatchPattern fits any of its
 * tags. prettyPrint and getSearchString expose the same pattern for display and search.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryTag extends DocumentQuery
	{
	private MatchPattern p;
	
	public DocumentQueryTag(String s)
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
		return "Tag:"+escapeString(p.toString());
		}
	
	public String getSearchString()
		{
		return p.getSearchString();
		}
	
	}
