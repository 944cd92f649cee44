/*
 * Binary comparison or arithmetic node whose operator is kept as a string. getType decides the
 * result type from the operator and from whether each operand is numeric, and toSQL inserts the
 * operator into the SQL as written.
 */
package org.pelretra.labnote.client.lims.query;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;

/**
 * Infix expression of one of the following forms:
 * <pre>
 * &lt;numeric&gt; = &lt;numeric&gt;
 * &lt;text&gt; = &lt;text&gt;
 * &lt;numeric&gt; &lt;= &lt;numeric&gt;
 * &lt;numeric&gt; &lt; &lt;numeric&gt;
 * &lt;numeric&gt; &gt; &lt;numeric&gt;
 * &lt;numeric&gt; &gt;= &lt;numeric&gt;
 * &lt;numeric&gt; &lt;operator&gt; &lt;numeric&gt;
 * &lt;text&gt; LIKE &lt;text&gt;
 * </pre>
 */
public class LimsQueryInfix extends LimsQuery {

	private LimsQuery left;
	private LimsQuery right;
	/**
	 * Held after normalisation, so "=<" and "=>" never reach the checks below.
	 */
	private String function;
	
	public LimsQuery getLeft() {
		return left;
	}

	public LimsQuery getRight() {
		return right;
	}

	public LimsQueryInfix(String function, LimsQuery left, LimsQuery right) {
		// For example "=<" becomes "<=" so it matches the entries in the comparison list.
		if (function.equals("=<")) function = "<=";
		if (function.equals("=>")) function = ">=";
		this.function = function;
		this.left = left;
		this.right = right;
	}

	@Override
	public String prettyPrint() {
		return "("+left.prettyPrint()+" "+function+" "+right.prettyPrint()+")";
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException {
		LimsAttributeType typeLeft = left.getType(src);
		LimsAttributeType typeRight = right.getType(src);
		LinkedList<String> compares = new LinkedList<>();
		compares.add("=");
		compares.add(">=");
		compares.add("<=");
		compares.add(">");
		compares.add("<");
		// LIKE only rejects numeric operands; any two non-numeric types pass.
		if (function.equalsIgnoreCase("LIKE")) {
			if (typeLeft.isNumericType() || typeRight.isNumericType()) {
				throw new TypeCheckException(function+" expects text arguments");
			}
			return LimsAttributeTypeBoolean.getInstance();
		} else if (function.equalsIgnoreCase("=")) {
			// Only whether each side is numeric is compared, so integer = decimal passes, while
			// integer = text fails.
			if (typeLeft.isNumericType() != typeRight.isNumericType()) {
				throw new TypeCheckException(function+" expects arguments to be of the same type: "+typeLeft.getTypeName()+" vs "+typeRight.getTypeName());
			}
			return LimsAttributeTypeBoolean.getInstance();
		} else {
			if (typeLeft.isNumericType() && typeRight.isNumericType()) {
				// Any operator other than LIKE, "=" or the four orderings is treated as
				// arithmetic. For example, integer + decimal gives decimal, and integer * integer
				// gives integer.
				if (compares.contains(function)) {
					return LimsAttributeTypeBoolean.getInstance();
				} else {
					/*
					 * Non-comparison operator.
					 * Determine type by highest rank
					 */
					if (typeLeft == LimsAttributeTypeDecimal.getInstance() || 
							typeRight == LimsAttributeTypeDecimal.getInstance()) {
						return LimsAttributeTypeDecimal.getInstance();
					} else {
						return LimsAttributeTypeInteger.getInstance();
					}
				}
			} else {
				throw new TypeCheckException(function+" expects numeric arguments");
			}
		}
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		if (function.equalsIgnoreCase("LIKE")) {
			// Both sides are wrapped in LCASE, so that for example name LIKE 'Ab%' becomes
			// "(LCASE(name) LIKE LCASE('Ab%'))" and matches regardless of case.
			return "(LCASE("+left.toSQL(src)+") "+function+" LCASE("+right.toSQL(src)+"))";
		} else {
			return "("+left.toSQL(src)+" "+function+" "+right.toSQL(src)+")";
		}
	}
}
