/*
 * Names a variable inside one environment: assignment writes under that name there, and evaluation
 * looks the name up and hands the stored value to the executor.
 */
package org.pelretra.r.value;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;

public class RValueVariableRef extends RValue {

	private String variable;
	private REnvironment env;

	public RValueVariableRef(REnvironment env, String name) {
		this.env = env;
		this.variable = name;
	}

	public RValue applyBinop(String op, RValue valRight) {
		// Binary operators on variable references are not supported
		throw new RuntimeException("handle");
	}


	@Override
	public String getHumanReadbleType() {
		return "Variable";
	}


	@Override
	public RValue cloneValue() {
		// Returns the same instance, so a clone shares its name and environment.
		return this;
	}


	public String getVariableName() {
		return variable;
	}




	public void assign(RValueContainer valRight) {
		env.put(variable, valRight);
	}


	public RValueContainer evaluateToValueContainer(RExecutor exec) throws RExecException {
		return exec.evaluateToValueContainer(env, env.get(variable));
	}

}
