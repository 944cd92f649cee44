/*
 * Collects the authors, groups, projects and tags seen across documents into four sets, fed one
 * DocumentInfo at a time through add. Because they are HashSets, each value appears once however
 * many documents share it. Each document contributes its single author but all of its groups,
 * projects and tags.
 */
package org.pelretra.labnote.client.document.query;

import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;

public class DocumentQueryRanges
	{
	public Set<AuthorID> authors=new HashSet<AuthorID>();
	public Set<GroupID> groups=new HashSet<GroupID>();
	public Set<ProjectID> projects=new HashSet<ProjectID>();
	public Set<TagID> tags=new HashSet<TagID>();
	
	public void add(DocumentInfo di)
		{
		authors.add(di.author);
		groups.addAll(di.group);
		projects.addAll(di.projects);
		tags.addAll(di.tags);
		}
	
	@Override
	public String toString()
		{
		return "Range {authors:"+authors+" groups:"+groups+" projects:"+projects+" tags:"+tags+"}";
		}

	}
