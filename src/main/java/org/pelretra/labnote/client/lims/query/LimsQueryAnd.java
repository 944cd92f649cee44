/*
 * Logical AND node in the query tree. It type-checks that both operands are boolean and renders
 * both text and SQL inside parentheses, so nesting keeps its grouping.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

public class LimsQueryAnd extends LimsQuery {

	private LimsQuery left;
	private LimsQuery right;
	
	public LimsQuery getA() {
		return left;
	}

	public LimsQuery getB() {
		return right;
	}

	public LimsQueryAnd(LimsQuery left, LimsQuery right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public String prettyPrint() {
		return "("+left.prettyPrint()+" AND "+right.prettyPrint()+")";
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException {
		// Types are compared by identity with the boolean singleton. Because || short-circuits,
		// the right operand is not checked when the left one already fails.
		if (left.getType(src) != LimsAttributeTypeBoolean.getInstance() ||
				right.getType(src) != LimsAttributeTypeBoolean.getInstance()) {
			throw new TypeCheckException("AND expects boolean arguments");
		}
		return LimsAttributeTypeBoolean.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		// toSQL does no type check of its own; getType is the separate step that rejects
		// non-boolean operands.
		return "("+left.toSQL(src)+" AND "+right.toSQL(src)+")";
	}
}
