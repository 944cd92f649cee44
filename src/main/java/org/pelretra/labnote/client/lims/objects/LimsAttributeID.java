/*
 * Wraps an attribute key name as a value object. Equality, hash and ordering all come from the
 * string, which lets it serve as a TreeMap or HashSet key. It can also be written to and read from
 * data streams.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.testing.LabstoryTestUtil;

/** identify an attribute of a table. Not specific to any table.
 * 
 *
 */
public class LimsAttributeID implements Comparable<LimsAttributeID>, Serializable
{
	private static final int maxLength=50;
	private String keyName;
	
	public LimsAttributeID(String keyName)
	{
		this.keyName=keyName;
	}
	
	@Override
	public String toString()
	{
		return keyName;
	}

	@Override
	public int hashCode()
	{
		return keyName.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsAttributeID)
		{
			LimsAttributeID o=(LimsAttributeID)obj;
			return keyName.equals(o.keyName);
		}				
		return false;
	}

	@Override
	public int compareTo(LimsAttributeID o)
	{
		return keyName.compareTo(o.keyName);
	}
	
	public String getShortName()
	{
		return keyName;
	}

	public static LimsAttributeID fromStream(DataInputStream is) throws IOException
	{
		// Reading passes the 50-character limit to readStringN.
		String keyName=LabnoteUtil.readStringN(is, maxLength);
		return new LimsAttributeID(keyName);
	}

	public void toStream(DataOutputStream dos) throws IOException
	{
		LabnoteUtil.writeString(dos, keyName);
	}

	public static LimsAttributeID randomInstance()
	{
		// Random IDs use the same maxLength that reading passes on.
		return new LimsAttributeID(LabstoryTestUtil.randomString(maxLength));
	}
	
}
