/*
 * Registered as the plot show primitive, it draws nothing and returns NULL, since plot images
 * reach the feedback when the plot is created.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;

public class LSPrimitiveLPlotShow extends LSPrimitive
{

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env,
			String functionName) throws RExecException
	{
		return RValue.NULL;
	}
	
}
