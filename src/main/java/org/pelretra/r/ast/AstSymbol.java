package org.pelretra.r.ast;

/**
 * A name; equality compares the name text, so a symbol can be matched against new AstSymbol("[").
 */
public class AstSymbol extends AstExpr {
	public static final String ellipsis = "...";

	public String name;

	public AstSymbol(String name) {
		// name must not be null; equals and hashCode read it.
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof AstSymbol && ((AstSymbol) o).name.equals(name);
	}

	public int hashCode() {
		// Hashes the same text that equals compares, so symbols work as map keys.
		return name.hashCode();
	}

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		sb.append(name);
	}
}
