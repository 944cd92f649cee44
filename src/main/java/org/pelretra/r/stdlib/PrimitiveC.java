/*
 * Implements R's c(): it takes the call's ... arguments from the environment and evaluates each to
 * a vector. It then finds one atomic type for all of them and copies every element, in argument
 * order, into a single new vector of that type.
 */
package org.pelretra.r.stdlib;

import java.util.ArrayList;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueVector;

public class PrimitiveC implements RPrimitive {
	
	public RValueContainer exec(RExecutor executor,REnvironment env,String functionName) throws RExecException {
		RValueList list=(RValueList)env.getReadonlyValue(executor, "...");
		
		// With no arguments the result is an empty INTEGER vector.
		if (list.size()==0) return new RValueContainer(RValueVector.allocate(RAtomicType.INTEGER, 0));
		
		RAtomicType type=null;
		int totalsize=0;
		ArrayList<RValueVector> inplist=new ArrayList<RValueVector>();
		
		for(int i=0;i<list.size();i++) {
			// The ... list is indexed from 1, hence i+1.
			RValue vv=executor.evaluateToValueReadonly(env, list.get(i+1).getReadonly());
			if (!(vv instanceof RValueVector)) throw new RExecException("Can only concatenate vectors");
			RValueVector v=(RValueVector)vv;
			inplist.add(v);
			if (type==null) {
				type=v.getAtomicType();
			} else {
				// The type is folded pairwise, so every argument's type shapes the result.
				type=RValue.getCommonType(type, v.getAtomicType());
			}
			totalsize+=v.size();
		}
		
		RValueVector outvec=RValueVector.allocate(type, totalsize);
		int curpos=0;
		for(int i=0;i<list.size();i++) {
			// Each input is converted to the common type before copying; curpos runs on across
			// inputs, e.g. sizes 2 and 3 fill slots 0-1 and then 2-4 of a 5-cell result.
			RValueVector v=inplist.get(i).convertReadOnly(type);
			
			for(int j=0;j<v.size();j++) {
				v.copyCellTo(j, outvec, curpos);
				curpos++;
			}
		}
		
			
		return new RValueContainer(outvec);

	}
}
