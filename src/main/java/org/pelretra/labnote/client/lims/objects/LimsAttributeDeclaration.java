/*
 * Describes one table attribute: its names, type, ID generator, nullability, default value and
 * barcode flag. It converts to and from a TupleFormat of tagged pairs. fromTuple needs the lname,
 * desc and type pairs; the other pairs are optional, and the fields keep their initial values when
 * a pair is absent.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class LimsAttributeDeclaration implements Serializable
{
	public String longName="";
	public String description="";
	public LimsAttributeType type;
	public LimsIdGeneratorType idGenerator=LimsIdGeneratorType.NONE;
	public boolean allowNull=false;
	public LimsAttributeValue defaultValue;
	public boolean isBarcode=false;
	
	public TupleFormat toTuple()
	{
		// type must be set before this is called, since its name is always written.
		TupleFormat tf=new TupleFormat(new TupleFormat("lname",longName), new TupleFormat("desc",description),
				new TupleFormat("type", type.getTypeName()), new TupleFormat("idgenerator", idgeneratorToString(idGenerator)), new TupleFormat("allownull", allowNull),
				new TupleFormat("barcode", isBarcode));
		// A null default is left out entirely and comes back as null.
		if(defaultValue!=null)
			tf.addElement(new TupleFormat("defaultvalue", defaultValue.toString()));
		return tf;
	}
	
	public static LimsAttributeDeclaration fromTuple(TupleFormat tf)
	{
		LimsAttributeDeclaration decl=new LimsAttributeDeclaration();
		decl.longName=tf.findTuple("lname").getString(1);
		decl.description=tf.findTuple("desc").getString(1);
		decl.type=LimsAttributeType.typeFromString(tf.findTuple("type").getString(1));
		TupleFormat tfIDG=tf.findTuple("idgenerator");
		if(tfIDG!=null)
			decl.idGenerator=stringToIdGenerator(tfIDG.getString(1));
		TupleFormat tfAN=tf.findTuple("allownull");
		if(tfAN!=null)
			decl.allowNull=tfAN.getBoolean(1);
		TupleFormat tfDef=tf.findTuple("defaultvalue");
		// The default is parsed with the declared type, so type has to be read before it.
		if(tfDef!=null)
			decl.defaultValue=decl.type.instanceFromString(tfDef.getString(1));
		TupleFormat tfBarcode=tf.findTuple("barcode");
		if(tfBarcode!=null)
			decl.isBarcode=tfBarcode.getBoolean(1);
		return decl;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof LimsAttributeDeclaration)
		{
			LimsAttributeDeclaration o=(LimsAttributeDeclaration)obj;
			// defaultValue and isBarcode are not compared, and type is compared by reference.
			return longName.equals(o.longName) &&
					description.equals(o.description) &&
					type==o.type &&
					allowNull==o.allowNull && idGenerator==o.idGenerator;
		}
		return false;
	}
	
	
	@Override
	public int hashCode()
	{
		// Only the names are hashed; both are part of equals, so equal objects hash the same.
		return longName.hashCode()+description.hashCode();
	}

	private static String idgeneratorToString(LimsIdGeneratorType t)
	{
		// NONE is stored as an empty string and GUID as "GUID". Any other value throws, and
		// stringToIdGenerator reverses this mapping.
		if(t==LimsIdGeneratorType.NONE)
			return "";
		if(t==LimsIdGeneratorType.GUID)
			return "GUID";
		throw new RuntimeException("Unknown type: "+t);
	}

	private static LimsIdGeneratorType stringToIdGenerator(String s)
	{
		if(s.equals(""))
			return LimsIdGeneratorType.NONE;
		if(s.equals("GUID"))
			return LimsIdGeneratorType.GUID;
		throw new RuntimeException("Unknown type: "+s);		
	}
	
}
