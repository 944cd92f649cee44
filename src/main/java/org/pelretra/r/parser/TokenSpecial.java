/*
 * Operator, punctuation or keyword token; equals compares only the symbol text, so any two
 * TokenSpecial("(") are equal.
 */
package org.pelretra.r.parser;

public class TokenSpecial implements Token {
	public String sym;
	public TokenSpecial(String sym) {
		this.sym=sym;
	}
	public String toString() {
		return "SP"+sym;
	}
	public boolean equals(Object o) {
		if (o instanceof TokenSpecial) {
			return ((TokenSpecial)o).sym.equals(sym);
		} else {
			return false;
		}
	}
}
