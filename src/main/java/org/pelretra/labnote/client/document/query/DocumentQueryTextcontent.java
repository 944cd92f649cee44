/*
 * Query leaf for content:<pattern> and for bare words in a query. matchesInfo accepts every
 * DocumentInfo, so the pattern takes effect only through getSearchString and prettyPrint.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryTextcontent extends DocumentQuery
	{
	private MatchPattern p;
	
	public DocumentQueryTextcontent(String s)
		{
		p=new MatchPattern(s);
		}

	@Override
	public boolean matchesInfo(DocumentInfo info)
		{
		return true;
		}

	@Override
	public String prettyPrint()
		{
		return "Content:"+escapeString(p.toString());
		}

	public String getSearchString()
		{
		return p.getSearchString();
		}
	
	}
