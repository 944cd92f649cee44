/*
 * Represents an R function either as a parsed declaration or as an internal name for a built-in.
 * Each constructor sets only one of the two, and toString checks decl to tell which kind it is.
 */
package org.pelretra.r.value;

import org.pelretra.r.ast.AstFunctionDecl;
import org.pelretra.r.exec.REnvironment;

public class RValueFunction extends RValue {

	public String internalName;
	public AstFunctionDecl decl;
	/** Environment the function was made in; its calls look names up from there. */
	public REnvironment env;

	/**
	 * Neither constructor sets env; it stays null until assigned through the public field.
	 */
	public RValueFunction(AstFunctionDecl decl) {
		this.decl = decl;
	}

	public RValueFunction(String internalName) {
		this.internalName = internalName;
	}

	public String toString() {
		return decl != null ? decl.prettyPrint() : "INTERNALFUNCTION:" + internalName;
	}

	public String getHumanReadbleType() {
		return "Function";
	}

	@Override
	public RValue cloneValue() {
		throw new RuntimeException();
	}

}
