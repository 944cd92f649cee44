/*
 * Literal token holding a number, string, Boolean or null. getValue exposes it, and equals
 * compares values with Object.equals, so Integer 1 and Double 1.0 are not equal.
 */
package org.pelretra.r.parser;

public class TokenValue implements Token {
	private Object value;
	public TokenValue(Object value) {
		this.value=value;
	}
	public String toString() {
		return "VAL"+value;
	}
	public Object getValue() {
		return value;
	}
	public boolean equals(Object o) {
		if (o instanceof TokenValue) {
			Object other=((TokenValue)o).value;
			// NULL tokens carry a null value
			if (other==null) return value==null;
			return other.equals(value);
		} else {
			return false;
		}
	}
}
