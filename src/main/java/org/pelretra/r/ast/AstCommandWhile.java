/*
 * While-loop node with a condition and a body. Printing starts the header on a new line and
 * indents the body one level deeper.
 */
package org.pelretra.r.ast;

public class AstCommandWhile extends AstCommand {
	public AstExpr condition;
	public AstCommand loop;
	
	public String toString() {
		return "WHILE(" + condition + ") {" + loop + "}";
	}

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		addIndent(sb, curindent);
		sb.append("while(");
		condition.prettyPrint(sb, curindent);
		sb.append(")");
		loop.prettyPrint(sb, curindent+1);
	}
}
