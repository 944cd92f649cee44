/*
 * Runs the binary operator named by functionName on e1 and e2. Assignment operators, as recognised
 * by RValue.isAssignment, take e1 as a variable reference and store the e2 container in it. Every
 * other operator evaluates both sides readonly and passes them to ROperators.applyBinOp.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.exec.ROperators;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVariableRef;

public class PrimitiveBinop implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValueContainer container;
        if (RValue.isAssignment(functionName)) {
            // getVariableRef is used rather than the readonly lookup, so the left side stays a
            // target that can be assigned to.
            final RValue valLeft = env.getVariableRef(executor, "e1");

            if (!(valLeft instanceof RValueVariableRef)) {
                throw new RExecException("Trying to assign to " + valLeft.getHumanReadbleType() + "  " + valLeft);
            }

            RValueVariableRef variable = (RValueVariableRef) valLeft;
            System.err.println("assignment to " + variable.getVariableName());

            // The e2 container is both assigned and returned, so the assignment evaluates to the
            // assigned value.
            container = env.get("e2");
            variable.assign(container);
        } else {
            final RValue valLeft = env.getReadonlyValue(executor, "e1");
            final RValue valRight = env.getReadonlyValue(executor, "e2");
            container = new RValueContainer(ROperators.applyBinOp(valLeft, functionName, valRight));
        }
        return container;
    }
}
