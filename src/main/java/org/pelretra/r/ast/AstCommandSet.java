/*
 * A braced block of commands, and itself an expression. Expression commands get a fresh line at
 * the block's indent, while statement nodes open their own line through addIndent.
 */
package org.pelretra.r.ast;

import java.util.LinkedList;

public class AstCommandSet extends AstExpr {
	
	public LinkedList<AstCommand> commands = new LinkedList<AstCommand>();
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(AstCommand c : commands)
			sb.append(c.toString() + "\n");
		return sb.toString();
	}

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		addIndent(sb, curindent);
		sb.append("{");
		for(AstCommand c : commands) {
			if (c instanceof AstExpr) {
				addIndent(sb, curindent);
				c.prettyPrint(sb, curindent);
			} else {
				c.prettyPrint(sb, curindent);
			}
		}
		addIndent(sb, curindent);
		sb.append("}");
	}
}
