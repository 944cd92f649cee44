/*
 * Leaf node for an attribute; its type and SQL column both come from the LimsQueryEnvironment
 * passed in.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;

public class LimsQueryVariable extends LimsQuery {
	private LimsAttributeID attrId;
	
	public LimsQueryVariable(LimsAttributeID attrId) {
		this.attrId=attrId;
	}
	
	@Override
	public String prettyPrint() {
		return attrId.toString();
	}

	/**
	 * Returns only the short name, whereas prettyPrint uses the full toString form.
	 */
	public String getValue() {
		return attrId.getShortName();
	}

	/**
	 * Look up the type of the variable in the environment
	 */
	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException {
		LimsAttributeType type=src.getType(attrId);
		if(type==null)
			throw new TypeCheckException("No type for "+attrId);
		return type;
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		String col=src.getColumnName(attrId);
		// An attribute without a column throws an unchecked RuntimeException, unlike getType's
		// checked TypeCheckException.
		if(col==null)
			throw new RuntimeException("Variable not found: "+attrId);
		else
			return col;
	}

}
