/*
 * Implements an R primitive that copies a named table object from the current Labstory document
 * into a numeric R matrix of the same shape. A cell becomes a double when it holds an integer, a
 * decimal or text that parses as a number, and NA otherwise.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class LSPrimitiveImportTable extends LSPrimitive
{

	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env,
			String functionName) throws RExecException
	{
		// Both arguments are coerced to character so the lookups below work on plain strings, and
		// getAsScalarString reads the single value of each.
		RValueVector valVar = env.getReadonlyValueVector(executor, "name").convertReadOnly(RAtomicType.CHARACTER);
		RValueVector valDocumenID = env.getReadonlyValueVector(executor, "documentid").convertReadOnly(RAtomicType.CHARACTER);

		String varname = RValueVector.getAsScalarString(valVar);
		String documentid = RValueVector.getAsScalarString(valDocumenID);
		
		// Only an empty document id is accepted, and the table is then looked up in the document
		// given by feedback; any other id fails the call.
		if (!documentid.equals(""))
			throw new RExecException("Cannot currently load objects from other documents");
		
		LabstoryDocument doc = feedback.getDocument();

		DocumentObject ob = doc.getObjectByName(varname);
		// A missing name and an object of another kind both fail here, since instanceof is false
		// for null.
		if (!(ob instanceof DocumentObjectTable))
			throw new RExecException("No table with name \""+varname+"\"");
		
		DocumentObjectTable table = (DocumentObjectTable)ob;

		// Cells are written straight into the matrix's backing arrays below, so values and NA
		// flags are filled in place.
		RValueMatrix m = RValueMatrix.allocate(RAtomicType.DOUBLE, table.getNumRows(), table.getNumColumns());
		
		double[] arr = (double[]) m.getInternalArray();
		boolean[] isna = m.getInternalIsNA();
		for(int r=0; r<table.getNumRows(); r++)
			for(int c=0; c<table.getNumColumns(); c++)
			{
				LimsAttributeValue v = table.getData(r, c);
				int index=m.computeFlatIndexC(r, c);
				if (v instanceof LimsAttributeValueInteger)
				{
					arr[index] = (double) ((LimsAttributeValueInteger)v).getValue();
				}
				else if (v instanceof LimsAttributeValueDecimal)
				{
					arr[index] = ((LimsAttributeValueDecimal)v).getValue().doubleValue();
				}
				else if (v instanceof LimsAttributeValueText)
				{
					try
					{
						// For example, text "3.5" becomes 3.5, while "n/a" throws and the cell is
						// flagged NA instead.
						arr[index] = Double.parseDouble(((LimsAttributeValueText)v).getValue());
					} catch (NumberFormatException e)
					{
						isna[index] = true;
					}
				}
				else
				{
					// Null cells and any other value type become NA.
					isna[index] = true;
				}
			}

		return new RValueContainer(m);
	}

}
