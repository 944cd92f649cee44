/*
 * Implements the R histogram primitive: it takes a plot handle, numeric data and a break count,
 * bins the data with RHistogramCalc and draws the bars into the plot image.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class LSPrimitiveLPlotHist extends LSPrimitive
{

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env,
			String functionName) throws RExecException
	{
		RPlot plot = env.getReadonlyValueJava(executor, "plot", RPlot.class);

		RValueVector valData = env.getReadonlyValueVector(executor, "data").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valBreaks = env.getReadonlyValueVector(executor, "breaks").convertReadOnly(RAtomicType.INTEGER);
		
		double[] arrX = (double[]) valData.getInternalArray();
		
		RHistogramCalc calc = new RHistogramCalc();

		for(double x:arrX)
			calc.addPoint(x);
		
		// breaks is the number of bin edges, not bins, so a value of 5 gives 4 bars.
		int breaks = RValueVector.getAsScalarInt(valBreaks);

		calc.computeBreaks(breaks);
		calc.render(plot.img);

		// Drawing into the plot is the only effect, so NULL is returned.
		return RValue.NULL;
	}
}
