package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

/**
 * Builtin for matrix(data, nrow, ncol, byrow, dimnames). It checks that data fits the shape, then
 * copies data into a DOUBLE matrix, by column or, with byrow, by row; dimnames is not kept.
 */
public class PrimitiveMatrix implements RPrimitive {

    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        final RValue valData = env.getReadonlyValue(executor, "data");
        final RValue valNRow = env.getReadonlyValue(executor, "nrow");
        final RValue valNCol = env.getReadonlyValue(executor, "ncol");
        final RValue valByRow = env.getReadonlyValue(executor, "byrow");
        final RValue valDimNames = env.getReadonlyValue(executor, "dimnames");

        // nrow defaults to NA, which stands for 1 that may be recomputed from the data.
        final boolean nrowGiven = !RValue.isNA(valNRow);
        int nrow = nrowGiven ? RValueVector.getAsScalarInt(valNRow) : 1;
        int ncol = RValueVector.getAsScalarInt(valNCol);

        // An NA data argument skips the size checks, so any nrow and ncol are allowed.
        if (!RValue.isNA(valData)) {
            final RValueVector vec = (RValueVector) valData;
            
            if (vec.size() != nrow * ncol) {
                // When one dimension is 1, the other is recomputed from the data length; nrow first,
                // unless nrow 1 was given with ncol 1. Example: 6 values, nrow 1, ncol 4 gives
                // nrow 6/4=1, then 1*4 != 6 fails; 6 values with nrow 1 give one row of 6.
                if (nrow == 1 && !(nrowGiven && ncol == 1)) {
                    nrow = vec.size() / ncol;
                } else if (ncol == 1) {
                    ncol = vec.size() / nrow;
                }
                else {
                    throw new RExecException("Invalid size of matrix");
                }
                // Integer division can truncate, so the recomputed shape is checked again; 6
                // values with ncol 1 and nrow 4 give 4*1 != 6.
                if (vec.size() != nrow * ncol) {
                    throw new RExecException("Invalid size of matrix");
                }
            }
        }

        // The element type is always DOUBLE, whatever the type of data.
        final RValueMatrix matrix = RValueMatrix.allocate(RAtomicType.DOUBLE, nrow, ncol);

        if (!RValue.isNA(valData)) {
            final RValueVector vec = ((RValueVector) valData).convertReadOnly(RAtomicType.DOUBLE);
            final boolean byrow = RValueVector.getAsScalarBoolean(valByRow);
            for (int i = 0; i < vec.size(); i++) {
                int j = byrow ? matrix.computeFlatIndexC(i / ncol, i % ncol) : i;
                ((double[]) matrix.getInternalArray())[j] = ((double[]) vec.getInternalArray())[i];
                matrix.getInternalIsNA()[j] = vec.getInternalIsNA()[i];
            }
        }

        return new RValueContainer(matrix);
    }
}
