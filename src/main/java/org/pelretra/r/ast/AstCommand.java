/*
 * Base of every AST node; prettyPrint() starts an empty buffer at indent 0, and addIndent writes a
 * newline plus two spaces per level.
 */
package org.pelretra.r.ast;

abstract public class AstCommand {

	abstract public void prettyPrint(StringBuilder sb, int curindent);
	
	public String prettyPrint() {
		StringBuilder sb = new StringBuilder();
		prettyPrint(sb, 0);
		return sb.toString();
	}

	protected static void addIndent(StringBuilder sb, int curindent) {
		sb.append('\n');
		for(int i = 0; i < curindent*2; ++i)
			sb.append(' ');
	}
}
