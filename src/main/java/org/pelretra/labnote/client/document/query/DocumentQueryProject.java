/*
 * Query leaf for project:<pattern>, built by DocumentQueryParser. A document matches when the
 * MatchPattern fits any of its project entries, and prettyPrint renders the pattern back through
 * escapeString.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.util.MatchPattern;

public class DocumentQueryProject extends DocumentQuery
	{
	private MatchPattern p;
	
	public DocumentQueryProject(String s)
		{
		p=new MatchPattern(s);
		}

	@Override
	public boolean matchesInfo(DocumentInfo info)
		{
		return p.matchesAny(info.projects);
		}

	@Override
	public String prettyPrint()
		{
		return "Project:"+escapeString(p.toString());
		}
	
	public String getSearchString()
		{
		return p.getSearchString();
		}
	
	}
