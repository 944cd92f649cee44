/*
 * One argument or parameter with an optional name and optional value. In a call a null name means
 * positional; in a declaration a null value means no default.
 */
package org.pelretra.r.ast;

public class AstFunctionCallArg {
	public String name; // AstSymbol
	public AstExpr value;
	
	public AstFunctionCallArg(AstSymbol sym, AstExpr value) {
		if (sym != null)
			this.name = sym.name;
		this.value = value;
	}
	
	public AstFunctionCallArg(String name) {
		this.name = name;
	}

	public String toString() {
		if (name == null)
			return value.toString();
		return name + "=" + value;
	}

	/**
	 * Prints "name=value", the bare name or the bare value, depending on which parts are set.
	 */
	public void prettyPrint(StringBuilder sb, int curindent) {
		if (name != null)
			sb.append(name);
		if (name != null && value != null)
			sb.append("=");
		if (value != null)
			value.prettyPrint(sb, curindent);
	}
}
