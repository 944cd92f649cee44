/*
 * Holds an unevaluated expression together with the environment and executor to evaluate it with.
 * getValue evaluates the expression on first call and caches the container it returns, so later
 * calls do not evaluate it again. The type name and cloning both go through that evaluated value,
 * so using them also evaluates the promise.
 */
package org.pelretra.r.value;

import org.pelretra.r.ast.AstExpr;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;

public class RValuePromise extends RValue {

	private RValueContainer evaluatedValue;
	private RExecutor executor;
	private REnvironment env;
	private AstExpr expr;

	public RValuePromise(RExecutor executor, REnvironment env, AstExpr expr) {
		this.executor = executor;
		this.env = env;
		this.expr = expr;
	}

	/**
	 * The cache check is only on null, so a result is computed once and reused from then on.
	 */
	public RValueContainer getValue() throws RExecException {
		if (evaluatedValue == null) {
			evaluatedValue = executor.eval(env, expr);
		}
		return evaluatedValue;
	}

	@Override
	public String getHumanReadbleType() throws RExecException {
		return getValue().getReadonly().getHumanReadbleType();
	}

	@Override
	public RValue cloneValue() throws RExecException {
		// The clone is of the evaluated value, not another promise.
		return getValue().getReadonly().cloneValue();
	}

	public REnvironment getEnvironment() {
		return env;
	}

}
