/*
 * Function literal holding parameters with optional defaults and a body. Printing emits
 * function(params) and then the body one level deeper; addAnonymousArg adds a parameter without a
 * default.
 */
package org.pelretra.r.ast;

import java.util.ArrayList;

public class AstFunctionDecl extends AstExpr {	
	public ArrayList<AstFunctionCallArg> args = new ArrayList<AstFunctionCallArg>();
	public AstCommand body;

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		sb.append("function(");
		boolean first = true;
		for (AstFunctionCallArg arg : args) {
			if (!first)
				sb.append(",");
			arg.prettyPrint(sb, curindent);
			first = false;
		}
		sb.append(")");
		body.prettyPrint(sb, curindent+1);
	}

	public void addAnonymousArg(String name) {
		args.add(new AstFunctionCallArg(name));		
	}
}
