/*
 * Subsets the value bound to var by reading the row, col and drop arguments and passing them to
 * the value's own subset method. A vector uses only row, while a matrix uses row, col and drop.
 * Any other type raises an unchecked RuntimeException.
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

public class PrimitiveArrayIndex implements RPrimitive {

    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        final RValue value = env.getReadonlyValue(executor, "var");
        final RValueVector valRow = env.getReadonlyValueVector(executor, "row");
        final RValueVector valCol = env.getReadonlyValueVector(executor, "col");
        final RValueVector valDrop = env.getReadonlyValueVector(executor, "drop");

        RValueContainer container = null;
        if (value instanceof RValueVector) {
            RValueVector vec = (RValueVector) value;
            // On this path col and drop are fetched but not used.
            container = new RValueContainer(vec.subset(valRow));
        } else if (value instanceof RValueMatrix) {
            RValueMatrix vec = (RValueMatrix) value;
            // drop is turned into a Java boolean with getBooleanScalar before it is passed to the
            // matrix subset.
            container = new RValueContainer(vec.subset(valRow, valCol, valDrop.getBooleanScalar()));
        } else {
            throw new RuntimeException("Cannot subset type " + value.getHumanReadbleType());            
        }
        return container;
    }
}
