/*
 * Returns the atomic type of the vector bound to x as a scalar string, using the type's toString.
 * A value that is not an RValueVector raises RExecException, and the value itself is embedded in
 * the message.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class PrimitiveTypeOf implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValue value = env.getReadonlyValue(executor, "x");
        if (!(value instanceof RValueVector)) {
            throw new RExecException("Unsupported type " + value);
        }
        return new RValueContainer(RValueVector.createScalar(((RValueVector) value).getAtomicType().toString()));
    }
}
