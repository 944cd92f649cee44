/*
 * Creates a new plot, reports its image to the feedback at once and returns the plot wrapped as an
 * R value that later plot calls read as their plot argument.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueJava;

public class LSPrimitiveLPlotNew extends LSPrimitive
{
	
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env,
			String functionName) throws RExecException
	{
		RPlot p=new RPlot();
		RValueJava v=new RValueJava(p, "Labstory Plot");

		feedback.added(p.img);

		return new RValueContainer(v);
	}
}
