/*
 * Implements the R points primitive: it adds one set of markers at the given x and y coordinates
 * to the image of an existing plot handle.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class LSPrimitiveLPlotPoints extends LSPrimitive
{

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env,
			String functionName) throws RExecException
	{
		RPlot plot = env.getReadonlyValueJava(executor, "plot", RPlot.class);

		RValueVector valX = env.getReadonlyValueVector(executor, "x").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valY = env.getReadonlyValueVector(executor, "y").convertReadOnly(RAtomicType.DOUBLE);
		
		// Coordinates are paired by index, so unequal lengths are rejected before anything is
		// drawn.
		if (valX.size() != valY.size())
			throw new RExecException("X and Y vectors are not the same length");

		ImElemPointset elem = new ImElemPointset();
		
		double[] arrX = (double[]) valX.getInternalArray();
		double[] arrY = (double[]) valY.getInternalArray();

		for(int i=0; i<valX.size(); i++)
			elem.addPoint((float)arrX[i], -(float)arrY[i]);
		
		plot.img.objects.add(elem);

		return RValue.NULL;
	}
}
