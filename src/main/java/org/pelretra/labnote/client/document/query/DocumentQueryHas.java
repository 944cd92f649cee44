package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Special query for has queries; matches every document locally
 */
public class DocumentQueryHas extends DocumentQuery {
	private String s;
	
	/**
	 * Special query which is just a string in the "has:XXX" filter.
	 * @param s
	 */
	public DocumentQueryHas(String s) {
		this.s = s;
	}
	
	@Override
	public boolean matchesInfo(DocumentInfo info) {
		return true;
	}

	@Override
	public String prettyPrint() {
		return "has:" + s;
	}

	public String getSearchString() {
		return s;
	}
}
