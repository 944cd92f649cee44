/*
 * Logical negation node. It requires its single operand to have the boolean type and wraps that
 * operand in parentheses after NOT, both in text and in SQL.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

public class LimsQueryNot extends LimsQuery {
	
	private LimsQuery operand;
	
	public LimsQuery getA() {
		return operand;
	}

	public LimsQueryNot(LimsQuery operand) {
		this.operand = operand;
	}

	@Override
	public String prettyPrint() {
		return "NOT ("+operand.prettyPrint()+")";
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException {
		// The check uses identity with the boolean singleton, and a type error from the operand
		// itself propagates before this test runs.
		if (operand.getType(src) != LimsAttributeTypeBoolean.getInstance()) {
			throw new TypeCheckException("NOT expects boolean argument");
		}
		return LimsAttributeTypeBoolean.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		// The parentheses make NOT apply to the whole operand even when the operand is an
		// unparenthesised leaf.
		return "NOT ("+operand.toSQL(src)+")";
	}

}
