/*
 * For-loop node binding variable to each element of iterationSet before running loop. Printing
 * wraps the set in extra parentheses and indents the body one level.
 */
package org.pelretra.r.ast;

public class AstFor  extends AstCommand {
	public String variable;
	public AstExpr iterationSet;
	public AstCommand loop;
	
	public String toString() {
		return "FOR(" + variable + " IN " + iterationSet + ") \n{" + loop + "}";
	}

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		addIndent(sb, curindent);
		sb.append("for(" + variable);
		sb.append(" in (");
		iterationSet.prettyPrint(sb, curindent);
		sb.append("))");
		loop.prettyPrint(sb, curindent+1);
	}
}
