package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

public class LimsQueryText extends LimsQuery {
	private String text;
	
	public LimsQueryText(String text) {
		this.text=text;
	}
	
	/**
	 * Printed in double quotes, the form LimsQueryParser reads back.
	 */
	@Override
	public String prettyPrint() {
		return "\""+text+"\"";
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
