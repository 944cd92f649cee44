/*
 * Performs a three-way merge of two document branches a and b against their common ancestor root.
 * Where one side still matches root, the other side's change is taken; unresolvable disagreements
 * are appended to the MergeReport and merging continues, while structural mismatches such as
 * differing document IDs or object classes throw MergeException. merge runs the steps in order:
 * document info, object order by mergeID, each object, then blob tables and revision status.
 */
package org.pelretra.labnote.client.merging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

public class DocumentMerging3way {
	/**
	 * Merge a field
	 * a,b the value that each of the branches have
	 * root is the value in the common ancestor
	 */
	public static <E> E mergeFields(MergeReport report, String fieldName, E a, E b, E root)
	{	
		// Keeps a when both agree; otherwise the side still equal to root made no change, so the
		// other wins: a="x", b="y", root="x" gives "y". When neither equals root, a conflict is
		// reported and a is returned.
		if(!Objects.equals(a, b))
		{	if(Objects.equals(a, root) || Objects.equals(b, root))
				{if(!Objects.equals(b, root)){a=b;}}
			else report.addConflictMessage("Conflicting field "+fieldName);
		}
		return a;
	}
	
	/**
	 * Check that both a and b dont give the same entries
	 */
	private static <E> void checkOverlap(MergeReport report, String fieldName, Set<E> a, Set<E> b)
	{	Set<E> ret=new HashSet<E>(a); ret.retainAll(b);
		if(!ret.isEmpty())
			report.addConflictMessage(fieldName+": Disagree about entries "+ret);
	}

	
	/**
	 * Merge changes to a set
	 */
	public static <E> Set<E> mergeSets(MergeReport report, String fieldName, Set<E> a, Set<E> b, Set<E> root)
	{	
		//Calculate changes
		Set<E> addA = new HashSet<E>(a); addA.removeAll(root);
		Set<E> addB = new HashSet<E>(b); addB.removeAll(root);
		Set<E> removeA = new HashSet<E>(root); removeA.removeAll(a);
		Set<E> removeB = new HashSet<E>(root); removeB.removeAll(b);
			
		checkOverlap(report, fieldName, addA, removeB);
		checkOverlap(report, fieldName, addB, removeA);
			
		//Merge changes
		Set<E> ret=new HashSet<E>(root);
		// B's changes are applied before A's; with root {1,2}, a {1,3}, b {2,4}, additions are {3}
		// and {4} and removals {2} and {1}, giving {3,4}.
		ret.addAll(addB);			ret.removeAll(removeB);
		ret.addAll(addA);			ret.removeAll(removeA);

		return ret;
	}

	/**
	 * Merge changes to a map
	 */
	public static <E,F> Map<E,F> mergeMaps(MergeReport report, String fieldName, Map<E,F> a, Map<E,F> b, Map<E,F> root)
	{	//Figure out which keys to draw on
		// Keys are merged as a set first, so a key removed on one side and untouched on the other
		// drops out; a key missing from a branch reads as null in mergeFields.
		Set<E> attributeKeys = mergeSets(report, fieldName+" keys", a.keySet(), b.keySet(), root.keySet());

		//Merge
		HashMap<E,F> outmap=new HashMap<E,F>();
		for(E key : attributeKeys)
		{	String subfield="attribute:"+key;
			// Conflict labels use the "attribute:" prefix regardless of fieldName.
			outmap.put(key, mergeFields(report, subfield, a.get(key), b.get(key), root.get(key)));
		}
		return outmap;
	}

	
	/**
	 * Keeps A's sequence, drops what B removed and appends B's new entries at the end, so
	 * reorderings made only in B are lost; root [1,2,3], a [3,1,4], b [1,2,5] gives [1,4,5].
	 */
	private static <E> List<E> mergeOrder(MergeReport report, String field, List<E> listA, List<E> listB, List<E> listRoot) throws MergeException 
	{	
		Set<E> addA = new HashSet<E>(listA);		addA.removeAll(listRoot);
		Set<E> addB = new HashSet<E>(listB);		addB.removeAll(listRoot);
		Set<E> removeA = new HashSet<E>(listRoot);	removeA.removeAll(listA);
		Set<E> removeB = new HashSet<E>(listRoot);	removeB.removeAll(listB);
	
		checkOverlap(report, field, addA, removeB);
		checkOverlap(report, field, addB, removeA);

		//remove deletes that are also adds
		addB.removeAll(removeA);		
		removeB.removeAll(addA);		

		//additions made by both are already in listA
		addB.removeAll(addA);

		LinkedList<E> outorder=new LinkedList<E>(listA);

		outorder.removeAll(removeB);
		outorder.addAll(addB);

		return outorder;
	}
	
	/**
	 * The merged status gets BlobID.ZERO as its revision and lists A's then B's revision in
	 * derives, over a fresh empty revision graph.
	 */
	private static void mergeRevisionStatus(MergeReport report, LabstoryDocument a,	LabstoryDocument b,	LabstoryDocument merged) 
	{	
		LinkedList<BlobID> derives = new LinkedList<BlobID>();
		derives.add(a.info.revstatus.getRevision());
		derives.add(b.info.revstatus.getRevision());
		merged.info.revstatus = new RevisionStatus(BlobID.ZERO, true, derives, new CompressedRevisionGraph(), merged.getSignedBy());
	}

	
	private static DocumentInfo mergeDocumentInfo(MergeReport report, DocumentInfo a, DocumentInfo b, DocumentInfo root) throws MergeException 
	{	DocumentInfo newinfo = new DocumentInfo();

		// Identity fields must match exactly and are then copied from a; any mismatch aborts the
		// whole merge.
		if(!a.documentID.equals(b.documentID)) throw new MergeException("Document IDs do not match");
		if(a.dateCreate!=b.dateCreate) throw new MergeException("Document creation dates do not match");
		if(!a.author.equals(b.author)) throw new MergeException("Document authors do not match");
		newinfo.documentID = a.documentID;
		newinfo.dateCreate = a.dateCreate;
		newinfo.author = a.author;

	    //Merge other fields separately
		newinfo.title=mergeFields(report, "title", a.title, b.title, root.title);
		newinfo.group = mergeSets(report, "group", a.group, b.group, root.group);

		newinfo.projects = mergeSets(report, "project", a.projects, b.projects, root.projects);
		newinfo.tags = mergeSets(report, "tag", a.tags, b.tags, root.tags);


		//Merge maps properly
		{
			// Same key-set-then-field merging as mergeMaps, written into newinfo's attribute map.
			Set<AttributeID> attributeKeys = mergeSets(report, "attribute keys", a.attributes.keySet(), b.attributes.keySet(), root.attributes.keySet());
			//Merge fields within
			for(AttributeID key : attributeKeys)
			{	newinfo.attributes.put(key, mergeFields(report, "attribute:"+key, a.attributes.get(key), b.attributes.get(key), root.attributes.get(key)));
			}
		}
		
		return newinfo;
	}
	
	
	public static LabstoryDocument merge(MergeReport report, LabstoryDocument a, LabstoryDocument b, LabstoryDocument root) throws MergeException
	{	DocumentInfo mergedInfo = mergeDocumentInfo(report, a.info, b.info, root.info);
		LabstoryDocument newdoc=new LabstoryDocument(mergedInfo);
		// The root directory is taken from A without merging.
		newdoc.rootdir = a.rootdir;
		
		// Order is merged on mergeIDs alone; the objects themselves are resolved below.
		List<Long> newoblist = mergeOrder(report, "object list", getOneObjectOrder(a), getOneObjectOrder(b), getOneObjectOrder(root));

		//Merge all objects
		for(long mergeID : newoblist)
		{
			DocumentObject obA = a.getOneObjectByMergeID(mergeID), obB = b.getOneObjectByMergeID(mergeID);
			
			// An object found in only one branch is added as it is.
			if(obA!=null && obB==null) newdoc.addObject(obA);
			else if(obA==null && obB!=null) newdoc.addObject(obB);
			else
			{			
				if(!obA.getClass().equals(obB.getClass()))
					throw new MergeException("Two objects have the same mergeID but are of different types: "+mergeID);
							
				DocumentObject mergedObject;
				
				TupleFormat xmlA=new TupleFormat("ob");	obA.toTuple(xmlA);
				TupleFormat xmlB=new TupleFormat("ob");	obB.toTuple(xmlB);
	
				DocumentObject obRoot = root.getOneObjectByMergeID(mergeID);
	
				// Sameness is judged by the serialized tuple text, not by equals.
				if(xmlA.toString().equals(xmlB.toString()))
				{	//If identical merging is to just take one
					mergedObject=obA;
				}
				else if(obRoot==null)
				{	report.addConflictMessage("There are two objects with the same mergeID, but the object is not in the root: "+mergeID);
					mergedObject=obA;
				}
				else
				{	//Type of object cannot have changed
					if(!obA.getClass().equals(obRoot.getClass()))
						throw new MergeException("Two objects have the same mergeID but are of different type than their root: "+mergeID);
		
					// The type-specific merger receives A, B and root; without one, A wins and a
					// conflict is reported.
					DocumentObjectMerger merger = obA.getMerger();
		
					if(merger!=null)
					{	mergedObject=merger.mergeCast(report, obA, obB, obRoot);
						//Keep the mergeID of the original object
						mergedObject.objectMergeID=obA.objectMergeID;
					}
					else
					{	report.addConflictMessage("The object from A was picked in lack of a better merger: "+mergeID);
						mergedObject=obA;
					}
				}
				
				//Name handling
				if(obRoot!=null)
				{	mergedObject.name=mergeFields(report, "object name", obA.name, obB.name, obRoot.name);
				}
				else
				{	report.addConflictMessage("There are two objects with the same mergeID, but the object is not in the root: "+mergeID);
					// Without a root object, A's name is kept and a conflict is reported even when
					// both objects serialized identically.
					mergedObject.name=obA.name;
				}
				
				// The name merged above replaces whatever name the chosen or merged object
				// carried.
				newdoc.addObject(mergedObject);
			}
			
		}

		//Now copy attachments etc.
		newdoc.objectBlobs.putAll(a.objectBlobs);
		// For a blob key present in both branches, B's entry overwrites A's.
		newdoc.objectBlobs.putAll(b.objectBlobs);
		
		// Revision status is set last and takes its signers from the merged document.
		mergeRevisionStatus(report, a,b,newdoc);
		
		return newdoc;
	}
	/**
	 * Collects mergeIDs in the document's object order; mergeOrder compares these lists.
	 */
	private static List<Long> getOneObjectOrder(LabstoryDocument a) 
	{	LinkedList<Long> list=new LinkedList<Long>();
		for(DocumentObject ob : a.getObjects())
			list.add(ob.objectMergeID);
		return list;
	}

	
	
	
	
}
