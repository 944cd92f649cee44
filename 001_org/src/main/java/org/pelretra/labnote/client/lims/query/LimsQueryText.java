package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

public class LimsQueryText extends LimsQuery {
	private String text;
	
	public LimsQueryText(String text) {
		this.text=text;
	}
	
	/**
	 * Printing goes through the indexer's escaping, while SQL output below quotes differently; the
	 * two forms are not interchangeable.
	 */
	@Override
	public String prettyPrint() {
		return LimsTableIndexer.escapeString(text);
	}

	public String getValue() {
		return text;
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src)
			throws TypeCheckException {
		return LimsAttributeTypeText.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		//Double single quotes so the text stays one SQL string literal
		return "'"+text.replace("'", "''")+"'";
	}
}
