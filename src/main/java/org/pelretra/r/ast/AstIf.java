/*
 * If node usable as an expression; caseFalse is null when there is no else. Printing puts "else"
 * on a new line at the current indent, and both branches go one level deeper.
 */
package org.pelretra.r.ast;

public class AstIf extends AstExpr {
	public AstExpr condition;
	public AstCommand caseTrue;
	public AstCommand caseFalse;
	
	public String toString() {
		if (caseFalse == null)
			return "if(" + condition.toString() + ") {\n" + caseTrue + "}";
		else
			return "if(" + condition.toString() + ") {\n" + caseTrue + "} else {\n" + caseFalse + "}";
	}

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		sb.append("if(");
		condition.prettyPrint(sb, curindent);
		sb.append(")");
		caseTrue.prettyPrint(sb, curindent+1);
		if (caseFalse != null) {
			addIndent(sb, curindent);
			sb.append("else");
			caseFalse.prettyPrint(sb, curindent+1);
		}
	}
}
