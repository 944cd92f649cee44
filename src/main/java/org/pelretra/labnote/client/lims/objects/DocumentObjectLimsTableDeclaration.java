/*
 * Declares a table schema. Attributes sit in a sorted map keyed by ID, with a separate list that
 * fixes their display order. The schema also holds foreign keys, primary keys and label designs.
 * The map and the list must stay in step, and putAttribute, removeAttribute and clearContent
 * update both. toTuple writes attributes in list order, so fromTuple rebuilds the same order.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectLimsTableDeclaration extends DocumentObject implements Serializable
{
	private TreeMap<LimsAttributeID, LimsAttributeDeclaration> attributes=new TreeMap<LimsAttributeID, LimsAttributeDeclaration>();
	public HashSet<LimsForeignKey> foreignKeys=new HashSet<LimsForeignKey>();
	public HashSet<LimsPrimaryKey> primaryKeys=new HashSet<LimsPrimaryKey>();
	/**
	 * Holds the same IDs as the attributes map keys and is used only for ordering.
	 */
	private LinkedList<LimsAttributeID> attrList=new LinkedList<LimsAttributeID>(); // attribute IDs in display order.
	public LinkedList<LimsLabelDesign> labelDesigns=new LinkedList<LimsLabelDesign>();
	
	public LinkedList<LimsLabelDesign> getLabels()
	{
		return labelDesigns;
	}
	
	// full attributes list in sequence.
	public List<LimsAttributeID> getAttributeList()
	{
		// The view is read-only; reordering must go through the move methods so the map and list
		// stay consistent.
		return Collections.unmodifiableList(attrList);		
	}

	public LimsAttributeDeclaration getAttribute(LimsAttributeID shortName)
	{
		return attributes.get(shortName);
	}
	
	@Override
	public void getSearchFullText(StringBuilder sb)
	{
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs)
	{
		// zilch
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger()
	{
		return null;
	}
	
	@Override
	public void fromTuple(TupleFormat tf)
	{
		// Unknown tags are ignored. Attributes are appended to attrList in the order they are
		// read.
		for(TupleFormat atf : tf.getTuples())
		{
			String type=atf.getString(0);
			if(type.equals("attribute"))
			{
				LimsAttributeID shortName=new LimsAttributeID(atf.getString(1));
				LimsAttributeDeclaration decl=LimsAttributeDeclaration.fromTuple(atf.getTuple(2));
				attributes.put(shortName,decl);
				attrList.add(shortName);
			}
			else if(type.equals("foreignkey"))
			{
				foreignKeys.add(LimsForeignKey.fromTuple(atf.getTuple(1)));
			}
			else if(type.equals("primarykey"))
			{
				primaryKeys.add(LimsPrimaryKey.fromTuple(atf.getTuple(1)));
			}
			else if(type.equals("labeldesign"))
			{
				LimsLabelDesign des=new LimsLabelDesign();
				des.fromTuple(atf.getTuple(1));
				labelDesigns.add(des);
			}
		}	
	}

	@Override
	public void toTuple(TupleFormat tf)
	{
		for (LimsAttributeID attributeID : getAttributeList())
		{
			// Written in display order; for example, a list [b, a] is stored with b first and read
			// back as [b, a].
			tf.addElement(new TupleFormat("attribute", attributeID.getShortName(), attributes.get(attributeID).toTuple()));
		}
		for(LimsForeignKey k : foreignKeys)
			tf.addElement(new TupleFormat("foreignkey", k.toTuple()));
		for(LimsPrimaryKey k : primaryKeys)
			tf.addElement(new TupleFormat("primarykey", k.toTuple()));
		for(LimsLabelDesign des : labelDesigns)
			tf.addElement(new TupleFormat("labeldesign", des.toTuple()));
	}

	@Override
	public String toString()
	{
		return "table w attributes "+attributes.keySet();
	}
	
	public void removeAttribute(LimsAttributeID shortName)
	{
		attributes.remove(shortName);
		attrList.remove(shortName);
	}

	public void putAttribute(LimsAttributeID shortName, LimsAttributeDeclaration decl)
	{
		attributes.put(shortName, decl);
		// Putting an existing ID replaces its declaration but keeps its position.
		if (!attrList.contains(shortName))
			attrList.add(shortName);
	}

	// puts it one step earlier in the attribute order.
	public void moveAttributeOneStepEarlier(LimsAttributeID shortName)
	{
		int i=attrList.indexOf(shortName);
		// An ID that is not found (-1) or is already first is left unchanged.
		if(i>0)
		{
			attrList.remove(i);
			attrList.add(i-1, shortName);
		}
	}
	public void moveAttributeOneStepLater(LimsAttributeID shortName)
	{
		int i=attrList.indexOf(shortName);
		// Swaps the attribute with the next one by removing the following element and inserting it
		// before it. For example, [a, b, c] with a gives i=0, then [a, c], then [b, a, c]. The
		// last element stays put.
		if(i<attrList.size()-1)
		{
			LimsAttributeID other=attrList.remove(i+1);
			attrList.add(i, other);
		}
	}

	public int getNumAttributes()
	{
		return attributes.size();
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException
	{
		primaryKeys.add(LimsPrimaryKey.randomInstance());
	}

	@Override
	public boolean equals(Object obj)
	{
		if(documentObjectEquals(obj))
		{
			DocumentObjectLimsTableDeclaration o=(DocumentObjectLimsTableDeclaration)obj;
			// Equality ignores attribute order and label designs.
			return attributes.equals(o.attributes) &&
					foreignKeys.equals(o.foreignKeys) &&
					primaryKeys.equals(o.primaryKeys);
		}							
		return false;
	}

	// for table view.
	public LimsAttributeDeclaration getAttribute(int col)
	{
		// col indexes the display order, not the sorted map order.
		return attributes.get(attrList.get(col));
	}

	public void clearContent()
	{
		// Label designs are kept.
		attributes.clear();
		attrList.clear();
		foreignKeys.clear();
		primaryKeys.clear();
	}
	
}
