/*
 * Compares two result sets after running both queries: the column lists must be equal and, row by
 * row, each cell's value and record reference must be equal by index; both sets are closed before
 * the answer is returned.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;

public class LimsResultSetUtil
	{

	public static boolean equals(LimsResultSet rsa, LimsResultSet rsb) throws IOException
		{
		boolean eq=true;
		
		rsa.performQuery();
		rsb.performQuery();
		
		if(rsa.getColumns().equals(rsb.getColumns()))
			{
			List<LimsAttributeReference> cols=rsa.getColumns();
			rows: while(true)
				{
				boolean nextA=rsa.next();
				boolean nextB=rsb.next();
				// One set running out of rows before the other makes them unequal.
				if(nextA!=nextB)
					{
					eq=false;
					break;
					}
				if(!nextA)
					break;
				
				//Compare rows
				for(int i=0;i<cols.size();i++)
					if(!LabnoteUtil.equalsNull(rsa.getValue(i), rsb.getValue(i)))
						{
						eq=false;
						break rows;
						}
				// Record references are compared only after every value in the row has matched.
				for(int i=0;i<cols.size();i++)
					if(!LabnoteUtil.equalsNull(rsa.getRecordReference(i), rsb.getRecordReference(i)))
						{
						eq=false;
						break rows;
						}
				
				}
			}
		else
			eq=false;

		// Reached on every path out of the loop, so both sets are closed whatever the outcome.
		rsa.close();
		rsb.close();
		
		return eq;
		}

	}
