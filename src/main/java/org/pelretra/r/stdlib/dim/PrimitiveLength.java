/*
 * Returns length(x) as a scalar. A vector gives its size and a matrix gives its own size(). Any
 * other type raises RExecException, with the value embedded in the message.
 */
package org.pelretra.r.stdlib.dim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveLength implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValue valLeft = env.getReadonlyValue(executor, "x");
        final RValueContainer container;
        if (valLeft instanceof RValueVector) {
            // The vector test runs first, so any value that is an RValueVector takes this branch.
            container = new RValueContainer(RValueVector.createScalar(((RValueVector) valLeft).size()));
        } else if (valLeft instanceof RValueMatrix) {
            container = new RValueContainer(RValueVector.createScalar(((RValueMatrix) valLeft).size()));
        }
        else {
            throw new RExecException("Unsupported type " + valLeft);
        }
        return container;
    }
}
