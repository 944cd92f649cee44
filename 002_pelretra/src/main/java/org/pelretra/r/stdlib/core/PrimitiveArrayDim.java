package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

/**
 * Builtin behind dim(x). Only vectors are accepted, and the result is a one-element vector holding
 * the element count rather than a dimension pair.
 */
public class PrimitiveArrayDim implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValue value = env.getReadonlyValue(executor, "x");
        if (!(value instanceof RValueVector)) {
            // An unchecked RuntimeException, so callers catching RExecException will not see this
            // failure.
            throw new RuntimeException("dim not supported for type " + value.getHumanReadbleType());
        }
        RValueVector vec = (RValueVector) value;
        return new RValueContainer(RValueVector.createScalar(vec.size()));
    }
}
