/*
 * Loads named table templates once, at construction, from the classpath resource templates.txt,
 * which is resolved next to this class, and then serves them by name. A line starting with "== "
 * opens a new template keyed by the rest of that line. Every other non-empty line adds a required
 * text attribute to the current template.
 */
package org.pelretra.labnote.client.lims;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

// a standard reader from a few simple templates.
public class LimsTemplates
{
	public TreeMap<String, TableTemplate> templates=new TreeMap<String, LimsTemplates.TableTemplate>();
	
	public LimsTemplates() throws IOException
	{
		BufferedReader r=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("templates.txt")));
		TableTemplate curtable=null;
		while(true)
		{
			String line=r.readLine();
			if(line==null)
				break;
			if(line.startsWith("== "))
			{
				// The header text is not trimmed, so any trailing spaces become part of the
				// template key. Attribute lines are trimmed.
				line=line.substring("== ".length());
				curtable=new TableTemplate();
				// A repeated header name replaces the earlier template with a new, empty one.
				templates.put(line, curtable);
			}
			else if(!line.equals(""))
			{
				line=line.trim();
				LimsAttributeDeclaration decl=new LimsAttributeDeclaration();
				decl.longName=line;
				decl.type=LimsAttributeTypeText.getInstance();
				decl.allowNull=false;
				// An attribute line needs a "== " header somewhere above it; otherwise curtable is
				// still null here.
				curtable.attr.put(decl.longName, decl);
			}
		}
		r.close();
	}
	
	static public class TableTemplate
	{
		public TreeMap<String, LimsAttributeDeclaration> attr=new TreeMap<String, LimsAttributeDeclaration>();
	}

	public TableTemplate getTemplate(String s)
	{
		// Returns null for a name that no header declared.
		return templates.get(s);
	}

	
}
