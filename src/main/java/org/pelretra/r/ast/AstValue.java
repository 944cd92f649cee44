package org.pelretra.r.ast;

/**
 * A literal: a Number, String, Boolean, or null for NULL.
 */
public class AstValue extends AstExpr {
	public Object value;

	public AstValue(Object value) {
		this.value = value;
	}

	public String toString() {
		return prettyPrint();
	}

	/**
	 * Prints the value as R source: strings in double quotes, TRUE/FALSE, NULL.
	 */
	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		if (value == null)
			sb.append("NULL");
		else if (value instanceof String)
			sb.append('"').append(value).append('"');
		else if (value instanceof Boolean)
			sb.append((Boolean) value ? "TRUE" : "FALSE");
		else
			sb.append(value);
	}
}
