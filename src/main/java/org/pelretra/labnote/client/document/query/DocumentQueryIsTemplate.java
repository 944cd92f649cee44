/*
 * Matches only documents whose info flags them as templates; it holds no state and prints as the
 * fixed word IsTemplate.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Query for is:template
 */
public class DocumentQueryIsTemplate extends DocumentQuery {
	public DocumentQueryIsTemplate() {
		
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		return info.isTemplate;
	}

	@Override
	public String prettyPrint() {
		return "IsTemplate";
	}

}
