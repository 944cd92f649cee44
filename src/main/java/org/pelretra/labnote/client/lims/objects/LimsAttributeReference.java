/*
 * Pairs a table reference with an attribute ID. Both fields are set only in the constructor.
 * Equality, hashing and ordering use both parts. As a tuple it is stored as (table tuple, key); on
 * a stream it is written as the table followed by the key.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;

/** a table and an attribute, for references, and for table declarations.
 * 
 *
 */
public class LimsAttributeReference implements Comparable<LimsAttributeReference>, Serializable
{
	private LimsTableReference table;
	private LimsAttributeID keyName;
	
	public LimsAttributeReference(LimsTableReference table, LimsAttributeID keyName)
	{
		this.table=table;
		this.keyName=keyName;
	}
	
	@Override
	public String toString()
	{
		return table.toString()+" : " + keyName;
	}

	@Override
	public int hashCode()
	{
		// The hash is summed from the two parts that equals compares, so equal references hash
		// alike.
		return table.hashCode()+keyName.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsAttributeReference)
		{
			LimsAttributeReference o=(LimsAttributeReference)obj;
			return table.equals(o.table) && keyName.equals(o.keyName);
		}			
		return false;
	}

	@Override
	public int compareTo(LimsAttributeReference o)
	{
		// Sorts by table first and uses the attribute only to break ties. For example, (T1, z)
		// sorts before (T2, a).
		int c=table.compareTo(o.table);
		if(c==0)
			c=keyName.compareTo(o.keyName);
		return c;
	}

	public TupleFormat toTuple()
	{
		return new TupleFormat(table.toTuple(), keyName);
	}
	
	public static LimsAttributeReference fromTuple(TupleFormat tuple)
	{
		// Element 0 is read back as the table tuple and element 1 as the key string.
		return new LimsAttributeReference(
				LimsTableReference.fromTuple(tuple.getTuple(0)), new LimsAttributeID(tuple.getString(1)));
	}

	public LimsAttributeID getAttribute()
	{
		return keyName;
	}
	
	public LimsTableReference getTable()
	{
		return table;
	}

	public static LimsAttributeReference fromStream(DataInputStream is) throws IOException
	{
		// Reads the table and then the key, which must match the write order in toStream.
		LimsTableReference table=LimsTableReference.fromStream(is);
		LimsAttributeID keyName=LimsAttributeID.fromStream(is);
		return new LimsAttributeReference(table, keyName);
	}

	public void toStream(DataOutputStream dos) throws IOException
	{
		table.toStream(dos);
		keyName.toStream(dos);		
	}
	
	
}
