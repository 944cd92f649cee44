/*
 * Holds a vector drawing as a bounding rectangle plus an ordered list of drawing elements, and
 * moves it to and from the tuple format. fromTuple reads the boundingbox tuple and hands all child
 * tuples to parseElementList, which skips boundingbox because its tag matches no element type.
 * toTuple writes the rectangle first and then each element in list order. Image elements keep
 * their pixels in document blobs, so createImage, removeElement and getBlobReferences tie element
 * lifetime to blob storage. Merging combines the element lists and the rectangle three ways
 * against a common ancestor.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.MergePolicy;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.ListMergerUtility;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectImage extends DocumentObject implements Serializable {
	
	/**
	 * Default extent is 0,0 to 100,100; fromTuple overwrites the four fields in place, while a
	 * merge assigns a new rectangle.
	 */
	public ImRect boundingBox = new ImRect(0,0,100,100);
	/**
	 * Drawing order list; fromTuple appends to it, so calling fromTuple on a non-empty object
	 * keeps the old elements in front.
	 */
	public List<ImElem> objects = new ArrayList<ImElem>();

	/**
	 * Absolute value of a float difference, e.g. fabs(-2.5f) is 2.5f.
	 */
	static float fabs(float diff) {
		return diff > 0 ? diff : -diff;
	}
	
	/**
	 * Looks the blob id up in the given document and opens its data; the caller owns the returned
	 * stream and must close it.
	 */
	public InputStream getImageFile(LabstoryDocument document, BlobID id) throws IOException {
		return document.getObjectBlob(id).getInputStream();
	}

	@Override
	public void fromTuple(TupleFormat xml) {
		// The boundingbox tuple holds its tag at position 0 and x1, y1, x2, y2 at positions 1 to
		// 4, the same order toTuple writes them.
		TupleFormat tfbb = xml.findTuple("boundingbox");
		boundingBox.x1 = tfbb.getFloat(1);
		boundingBox.y1 = tfbb.getFloat(2);
		boundingBox.x2 = tfbb.getFloat(3);
		boundingBox.y2 = tfbb.getFloat(4);
		objects.addAll(parseElementList(xml));
	}
	
	/**
	 * Picks the element class from the tag string at position 0 of each child tuple; tags outside
	 * the seven known names are skipped. ImElemGroup also uses this for its children, so groups
	 * can nest to any depth.
	 */
	public static List<ImElem> parseElementList(TupleFormat xml) {
		List<ImElem> objects = new LinkedList<ImElem>();
	    for (TupleFormat oe : xml.iterator(TupleFormat.class)) {
	    	ImElem foundElem = null;

	    	String ename = oe.getString(0);
	    	if (ename.equals("image"))
	    		foundElem = new ImElemImage();
	    	else if (ename.equals("line"))
	    		foundElem = new ImElemLineSegment();
	    	else if (ename.equals("points"))
	    		foundElem = new ImElemPointset();
	    	else if (ename.equals("polygon"))
	    		foundElem = new ImElemPolygon();
	    	else if (ename.equals("ellipse"))
	    		foundElem = new ImElemEllipse();
	    	else if (ename.equals("text"))
	    		foundElem = new ImElemText();
	    	else if (ename.equals("group"))
	    		foundElem = new ImElemGroup();
	    	
	    	if (foundElem != null) {
	    		foundElem.fromTuple(oe);
	    		objects.add(foundElem);
	    	}
	    }
		return objects;
	}

	@Override
	public void toTuple(TupleFormat xml) {
		TupleFormat eBB = new TupleFormat("boundingbox",
				boundingBox.x1, boundingBox.y1, boundingBox.x2, boundingBox.y2);
		xml.addElement(eBB);
		
		for (ImElem e : objects) {
			xml.addElement(e.toTuple());
		}
	}

	/**
	 * Registers the file as a document blob through allocateFile and returns a w by h image
	 * element with an identity transform. The element is not added to objects, so the caller must
	 * add it.
	 */
	public ImElemImage createImage(LabstoryDocument document, File file,
			int w, int h, boolean deleteLater) {
		ImElemImage iom = new ImElemImage();
		iom.blobID = allocateFile(document, file, deleteLater);
		iom.w = w;
		iom.h = h;
		return iom;
	}
	
	public void removeElement(LabstoryDocument document, ImElem elem) {
		objects.remove(elem);
		
		// also remove possible image reference
		if (elem instanceof ImElemImage)
			document.deleteObjectBlob(((ImElemImage) elem).blobID);
		
		System.out.println(elem);
		System.out.println(objects);
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		// Appends the text of each top-level text element followed by a space, so labels "a" and
		// "b" give "a b "; elements inside groups are not visited.
		for (ImElem e : objects)
			if (e instanceof ImElemText) {
				sb.append(((ImElemText) e).text);
				sb.append(" ");
			}
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectImageMerger();
	}
	
	/**
	 * Element lists are merged by ListMergerUtility against the common root, and the bounding box
	 * by mergeFields. Both receive the same report, and the result is a new object.
	 */
	public static class DocumentObjectImageMerger extends DocumentObjectMerger<DocumentObjectImage> {
		@Override
		public DocumentObject merge(MergeReport report,
				DocumentObjectImage obA, DocumentObjectImage obB,
				DocumentObjectImage obRoot) throws MergePolicy.MergeException {

			List<ImElem> outlist = ListMergerUtility.mergeLists3way(report, obA.objects, obB.objects, obRoot.objects);
			DocumentObjectImage mergeOb = new DocumentObjectImage();
			mergeOb.objects.addAll(outlist);
			mergeOb.boundingBox = DocumentMerging3way.mergeFields(report, "bounding box", obA.boundingBox, obB.boundingBox, obRoot.boundingBox);
			return mergeOb;
		}
	}

	@Override
	public void getBlobReferences(Set<BlobID> ids) {
		for (ImElem e : objects)
			e.getBlobReferences(ids);
	}
	
	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		boundingBox.randomContent();
		
		// create objects
		try {
			// Copies the registry set into a list so a class can be picked by index. With n
			// classes, Math.random()*n truncates to an index from 0 to n-1, and 20 elements are
			// drawn this way.
			List<Class<? extends ImElem>> elems = new LinkedList<Class<? extends ImElem>>(ImElemRegistry.set);
			for (int i = 0; i < 20; i++) {
				Class<? extends ImElem> cl = (Class<? extends ImElem>) elems.get((int) (Math.random() * elems.size()));
				ImElem e = cl.newInstance();
				e.randomContent();
				objects.add(e);
			}
		} catch (Exception e) {
			// Reflection failures from newInstance and failures while filling content are rethrown
			// as IOException, keeping only the message.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!documentObjectEquals(obj))
			return false;
		
		// The cast relies on documentObjectEquals having returned true for obj.
		DocumentObjectImage o = (DocumentObjectImage) obj;
		if (!boundingBox.equals(o.boundingBox))
			return false;
		
		// List equality compares elements in order, so the same elements in a different drawing
		// order count as unequal.
		if (!objects.equals(o.objects))
			return false;
		
		return true;
	}
}
