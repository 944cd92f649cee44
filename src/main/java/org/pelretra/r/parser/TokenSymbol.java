/*
 * Name token, backquoted names included; two are equal when their name strings match, and toString
 * prefixes SYM.
 */
package org.pelretra.r.parser;

public class TokenSymbol implements Token {
	public String sym;
	public TokenSymbol(String sym) {
		this.sym=sym;
	}
	public String toString() {
		return "SYM"+sym;
	}
	public boolean equals(Object o) {
		if (o instanceof TokenSymbol) {
			return ((TokenSymbol)o).sym.equals(sym);
		} else {
			return false;
		}
	}
}
