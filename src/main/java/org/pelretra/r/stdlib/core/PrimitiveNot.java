/*
 * Applies logical negation to the argument bound to x. It dispatches on the runtime class to the
 * vector or matrix not() method and wraps the result in a container. Any other type raises an
 * unchecked RuntimeException.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveNot implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        final RValue value = env.getReadonlyValue(executor, "x");

        RValueContainer container = null;
        if (value instanceof RValueVector) {
            RValueVector vec = (RValueVector) value;
            container = new RValueContainer(vec.not());
        } else if (value instanceof RValueMatrix) {
            // Each branch casts to its own type first, so the call goes to that class's own not()
            // method.
            RValueMatrix vec = (RValueMatrix) value;
            container = new RValueContainer(vec.not());
        } else {
            throw new RuntimeException("Cannot negate type " + value.getHumanReadbleType());            
        }
        return container;
    }
}
