/*
 * Evaluates each argument in ... in the calling environment and prints its toString text on its
 * own line of the executor's output stream, then returns NULL. An empty ... prints nothing.
 */
package org.pelretra.r.stdlib.io;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueNull;

public class PrimitivePrint implements RPrimitive {

    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValueList list = (RValueList) env.getReadonlyValue(executor, "...");

        for (RValueContainer vv : list) {
            final RValue v = executor.evaluateToValueReadonly(env, vv.getReadonly());
            executor.os.println(v.toString());
        }

        return new RValueContainer(new RValueNull());
    }
}
