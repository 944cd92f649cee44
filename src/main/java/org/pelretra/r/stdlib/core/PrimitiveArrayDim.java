/*
 * Reads the argument bound to x and branches on its runtime class, testing for a matrix before a
 * vector. Any other value raises an unchecked RuntimeException instead of RExecException.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

/**
 * Builtin behind dim(x). A matrix gives its row and column counts; a vector gives a one-element
 * vector holding the element count.
 */
public class PrimitiveArrayDim implements RPrimitive {
    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValue value = env.getReadonlyValue(executor, "x");
        if (value instanceof RValueMatrix) {
            RValueMatrix m = (RValueMatrix) value;
            // Fills the new INTEGER array directly, with slot 0 as nrow and slot 1 as ncol, so a
            // 3-by-4 matrix gives c(3, 4).
            RValueVector d = RValueVector.allocate(RAtomicType.INTEGER, 2);
            ((int[]) d.getInternalArray())[0] = m.nrow();
            ((int[]) d.getInternalArray())[1] = m.ncol();
            return new RValueContainer(d);
        }
        if (!(value instanceof RValueVector)) {
            throw new RuntimeException("dim not supported for type " + value.getHumanReadbleType());
        }
        RValueVector vec = (RValueVector) value;
        // The int size becomes a one-element result; a five-element vector gives 5.
        return new RValueContainer(RValueVector.createScalar(vec.size()));
    }
}
