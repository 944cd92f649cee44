/*
 * Call node holding a callee expression and ordered, optionally named arguments. Operators such as
 * "<-" and "return" are calls too, with the operator symbol as callee. Both toString and
 * prettyPrint render the callee first, then comma-separated arguments.
 */
package org.pelretra.r.ast;

import java.util.ArrayList;

public class AstFunctionCall extends AstExpr {
	public AstExpr function;
	public ArrayList<AstFunctionCallArg> args = new ArrayList<AstFunctionCallArg>();

	public String toString() {
		// A callee equal to the "[" symbol is rendered as indexing: the first argument is the
		// indexed object, the rest go inside the brackets, so this needs at least one argument.
		if (function.equals(new AstSymbol("["))) {
			StringBuilder sb = new StringBuilder();
			// special case for []
			sb.append("(" + args.get(0) + ")[");
			boolean first = true;
			for (int i = 1; i < args.size(); ++i) {
				AstFunctionCallArg arg = args.get(i);
				if (!first)
					sb.append(",");
				sb.append(arg.toString());
				first = false;
			}
			sb.append("]");
			return sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("(" + function + ")(");
			boolean first = true;
			for (AstFunctionCallArg arg : args) {
				if (!first)
					sb.append(",");
				sb.append(arg.toString());
				first = false;
			}
			sb.append(")");
			return sb.toString();
		}
	}

	/**
	 * Adds a positional argument, meaning one with a null name.
	 */
	public void addAnonymousArg(AstExpr value) {
		args.add(new AstFunctionCallArg(null, value));
	}

	@Override
	public void prettyPrint(StringBuilder sb, int curindent) {
		// Symbol callees are backquoted so operator names stay valid call syntax, for example
		// `+`(a,b); any other callee is parenthesized.
		if (function instanceof AstSymbol) {
			sb.append('`');
			function.prettyPrint(sb, curindent);
			sb.append('`');
		} else {
			sb.append('(');
			function.prettyPrint(sb, curindent);
			sb.append(')');
		}
		sb.append('(');
		boolean first = true;
		for (AstFunctionCallArg arg : args) {
			if (!first)
				sb.append(",");
			arg.prettyPrint(sb, curindent);
			first = false;
		}
		sb.append(')');
	}
}
