/*
 * Checks that the argument bound to x is a vector or a matrix, and raises an unchecked
 * RuntimeException otherwise. It returns a new NULL container for every value it accepts.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueNull;
import org.pelretra.r.value.RValueVector;

/**
 * Builtin behind dimnames(x). Any vector or matrix yields NULL, so names are never returned.
 */
public class PrimitiveArrayDimNames implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        // A readonly lookup is enough because the value is only type-checked and never read
        // further.
        RValue value = env.getReadonlyValue(executor, "x");
        if (!(value instanceof RValueVector || value instanceof RValueMatrix)) {
            throw new RuntimeException("dim not supported for type " + value.getHumanReadbleType());
        }
        // TODO: Implement dimnames
        return new RValueContainer(new RValueNull());
    }
}
