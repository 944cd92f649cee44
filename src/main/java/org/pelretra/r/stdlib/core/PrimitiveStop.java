/*
 * Raises an R error. Each argument in ... is evaluated in the calling environment and its toString
 * text is appended with no separator. The joined text is thrown as an RExecException, so this
 * method never returns normally.
 */
package org.pelretra.r.stdlib.core;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;

public class PrimitiveStop implements RPrimitive {

    @Override
    public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException {
        RValueList list = (RValueList) env.getReadonlyValue(executor, "...");

        // TODO: Push this to some RValueUtil.concat() or something.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Because the index is shifted by one, list.get receives positions 1 through size.
            RValue value = executor.evaluateToValueReadonly(env, list.get(i+1).getReadonly());
            sb.append(value.toString());
        }

        throw new RExecException(sb.toString());
    }    
}
