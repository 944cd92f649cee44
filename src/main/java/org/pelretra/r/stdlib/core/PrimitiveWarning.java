/*
 * Builds its message the same way as the stop builtin, by evaluating each argument in ... and
 * concatenating their toString forms with no separator. The text is prefixed with "Warning: " and
 * passed to the executor's printWarning. Unlike stop, it returns normally with a NULL container.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;

public class PrimitiveWarning implements RPrimitive {

    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValueList list = (RValueList) env.getReadonlyValue(executor, "...");

        // TODO: Push this to some RValueUtil.concat() or something.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            RValue value = executor.evaluateToValueReadonly(env, list.get(i+1).getReadonly());
            sb.append(value.toString());
        }

        executor.printWarning("Warning: " + sb.toString());

        return new RValueContainer(RValue.NULL);
    }    
}
