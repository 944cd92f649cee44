/*
 * Holds one row of a table: the table reference, a map of attribute values, optional child
 * records, and the document and record number the row came from. createRecord builds a fresh row
 * from a table declaration. toTuple and fromTuple store rows together with their children,
 * recursively. getRecordRef and setRecordRef convert between the origin fields and a
 * LimsRecordReference.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * represents one record (row) in a table;
 * corresponding to fields referenced from a
 * LimsTableDeclaration
 * 
 */
public class LimsTableRecord implements Serializable
{
	/**
	 * Specifies the document that this record came from
	 */
	public DocumentID fromDocument;

	/**
	 * a refence to a table from given schema
	 */
	public LimsTableReference instanceForTable;

	/**
	 * the number of the record in the document. Needed to designate which
	 * record to fetch
	 */
	public int recordNumber = -1;

	/**
	 * keys are attribute ids - must match shortName for
	 * corresponding LimsTableDeclaration
	 */
	public Map<LimsAttributeID, LimsAttributeValue> valueTable = new TreeMap<LimsAttributeID, LimsAttributeValue>();

	/**
	 * Child rows. toTuple, fromTuple, equals and getAllRecordsRecursive all descend into them.
	 */
	public LinkedList<LimsTableRecord> subrecord = new LinkedList<LimsTableRecord>();

	/**
	 * Throws when no document is set, and returns null while recordNumber still holds the unset
	 * value -1.
	 */
	public LimsRecordReference getRecordRef()
	{
		if (fromDocument == null)
			throw new RuntimeException("From document has not been set");
		return recordNumber == -1 ? null : new LimsRecordReference(fromDocument,
				recordNumber);
	}

	/**
	 * For each declared attribute, takes its default value or, if there is none, a new value of
	 * its type. An attribute whose generator type is not NONE gets a generated value instead, but
	 * only when idGenerator is non-null.
	 */
	public static LimsTableRecord createRecord(LimsTableReference ref,
			DocumentObjectLimsTableDeclaration tableDecl,
			LimsIdGenerator idGenerator)
	{

		LimsTableRecord record = new LimsTableRecord();
		for (LimsAttributeID shortName : tableDecl.getAttributeList())
		{

			// start from the default value, or a blank value if there is none
			LimsAttributeDeclaration attrDecl = tableDecl
					.getAttribute(shortName);
			LimsAttributeValue value;

			if (attrDecl.defaultValue != null)
				value = attrDecl.defaultValue;
			else
				value = attrDecl.type.createValue();

			if (attrDecl.idGenerator != LimsIdGeneratorType.NONE
					&& idGenerator != null)
			{
				value = idGenerator.generate(attrDecl.idGenerator);
			}

			record.valueTable.put(shortName, value);

		}
		record.instanceForTable = ref;
		return record;
	}

	/**
	 * Expects a "table" element. A "value" element with two entries stores null for that
	 * attribute. Otherwise entries 2 and 3 hold the type name and the value text, which is parsed
	 * through that type. fromDocument is not stored in the tuple, so it stays null and
	 * getRecordRef throws until setRecordRef is called.
	 */
	public static LimsTableRecord fromTuple(TupleFormat tf)
	{
		LimsTableRecord record = new LimsTableRecord();
		record.instanceForTable = LimsTableReference.fromTuple(tf.findTuple(
				"table").getTuple(1));

		for (TupleFormat element : tf.iterator(TupleFormat.class))
		{
			if (element.getString(0).equals("id"))
				record.recordNumber = element.getInt(1);
			else if (element.getString(0).equals("value"))
			{
				LimsAttributeID shortName = new LimsAttributeID(
						element.getString(1));

				if (element.numElement() == 2)
				{
					record.valueTable.put(shortName, null);
				} else
				{
					// create value
					String typeString = element.getString(2);
					String valueString = element.getString(3);

					LimsAttributeValue val = LimsAttributeType.typeFromString(
							typeString).instanceFromString(valueString);
					record.valueTable.put(shortName, val);
				}
			} else if (element.getString(0).equals("subrecord"))
			{
				record.subrecord.add(fromTuple(element.getTuple(1)));
			}
		}

		return record;
	}

	public TupleFormat toTuple()
	{
		TupleFormat tf = new TupleFormat(new TupleFormat("table",
				instanceForTable.toTuple()));
		// An unset record number (-1) is left out, and fromTuple then keeps its default of -1.
		if (recordNumber != -1)
			tf.addElement(new TupleFormat("id", recordNumber));

		for (LimsAttributeID shortName : this.valueTable.keySet())
		{
			LimsAttributeValue val = this.valueTable.get(shortName);
			// A null value is written with no type or text, and fromTuple reads that two-entry
			// form back as null.
			if (val == null)
			{
				tf.addElement(new TupleFormat("value", shortName.toString()));
			} else
			{
				tf.addElement(new TupleFormat("value", shortName.toString(), val
						.getType().getTypeName(), val.toString()));
			}
		}
		for (LimsTableRecord subrec : subrecord)
			tf.addElement(new TupleFormat("subrecord", subrec.toTuple()));

		return tf;
	}

	/**
	 * Compares the table, the values and the children, but not fromDocument or recordNumber.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof LimsTableRecord)
		{
			LimsTableRecord other = (LimsTableRecord) obj;
			if (this.instanceForTable.equals(other.instanceForTable)
					&& this.valueTable.equals(other.valueTable)
					&& this.subrecord.equals(other.subrecord))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * A constant hash stays consistent with equals, because it depends on no field.
	 */
	@Override
	public int hashCode()
	{
		return 0;
	}

	public static LimsTableRecord randomInstance()
	{
		LimsTableRecord record = new LimsTableRecord();

		record.instanceForTable = LimsTableReference.randomInstance();
		record.fromDocument = DocumentID.randomInstance();
		record.recordNumber = LimsRecordReference.randomInstance()
				.getRecordNum();
		for (int i = 0; i < 3; i++)
		{
			record.valueTable.put(LimsAttributeID.randomInstance(),
					LimsAttributeType.randomInstance().createValue());
		}

		return record;
	}

	public LimsAttributeValue get(LimsAttributeID id)
	{
		return this.valueTable.get(id);
	}

	/**
	 * Adds this record, then its children depth-first, so each parent comes before its descendants
	 * in the list.
	 */
	public void getAllRecordsRecursive(LinkedList<LimsTableRecord> list)
	{
		list.add(this);
		for (LimsTableRecord r : subrecord)
			r.getAllRecordsRecursive(list);
	}

	public void setRecordRef(LimsRecordReference recordRef)
	{
		this.fromDocument = recordRef.getDocumentID();
		this.recordNumber = recordRef.getRecordNum();
	}
}
