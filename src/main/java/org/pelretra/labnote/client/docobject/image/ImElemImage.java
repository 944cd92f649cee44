/*
 * Raster image element made of a blob reference holding the pixels, the pixel size w by h, and an
 * affine matrix. Only scale and translation are serialised, as sx, sy, tx and ty. fromTuple
 * rebuilds the matrix from identity, so other matrix entries come back as identity values.
 * getBounds and setTransformation convert between the pixel size and the placed rectangle.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;

public class ImElemImage extends ImElemShape {
	private static final long serialVersionUID = 1L;
	public BlobID blobID;
	/**
	 * Pixel dimensions; setTransformation divides by them, so they must be set first and be
	 * non-zero.
	 */
	public int w, h;
	
	public ImMatrix transformation = new ImMatrix();
	
	public ImElemImage() {
		transformation.setIdentity();
	}
	
	@Override
	public int hashCode() {
		// Calls hashCode on blobID, so it requires blobID to be set.
		return blobID.hashCode() + transformation.hashCode() + w + h;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImElemImage))
			return false;
		if (!super.equals(obj))
			return false;
		
		ImElemImage other = (ImElemImage) obj;
		return blobID.equals(other.blobID) && transformation.equals(other.transformation) && w == other.w && h == other.h;
	}
	
	/**
	 * Moves only the translation entries and leaves the scale as it is.
	 */
	public void setPos(float x, float y) {
		transformation.m02 = x;
		transformation.m12 = y;
	}
	
	/**
	 * Maps the w by h image onto (x1,y1)-(x2,y2). For example, w 200, h 100 and a target of
	 * (10,20)-(110,70) give scale 0.5 by 0.5 with offset (10,20).
	 */
	public void setTransformation(float x1, float y1, float x2, float y2) {
		float scaleX = (x2 - x1) / w;
		float scaleY = (y2 - y1) / h;
		transformation.setIdentity();
		transformation.m00 = scaleX;
		transformation.m11 = scaleY;
		transformation.m02 = x1;
		transformation.m12 = y1;
	}

	@Override
	public TupleFormat toTuple() {
		TupleFormat e = new TupleFormat("image");
		// Stores the id in its string form, which fromTuple parses back with the BlobID string
		// constructor.
		e.addElement(new TupleFormat("blob", blobID.toString()));
		e.addElement(new TupleFormat("sx", transformation.m00));
		e.addElement(new TupleFormat("sy", transformation.m11));
		e.addElement(new TupleFormat("tx", transformation.m02));
		e.addElement(new TupleFormat("ty", transformation.m12));
		e.addElement(new TupleFormat("w", w));
		e.addElement(new TupleFormat("h", h));
		return e;
	}

	@Override
	public void fromTuple(TupleFormat e) {
		blobID = new BlobID(e.findTuple("blob").getString(1));
		transformation.setIdentity();
		transformation.m00 = e.findTuple("sx").getFloat(1);
		transformation.m11 = e.findTuple("sy").getFloat(1);
		transformation.m02 = e.findTuple("tx").getFloat(1);
		transformation.m12 = e.findTuple("ty").getFloat(1);
		w = e.findTuple("w").getInt(1);
		h = e.findTuple("h").getInt(1);
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		super.getBlobReferences(refs);
		// Adds this element's id after whatever the shape base class reports.
		refs.add(blobID);
	}
	public ImRect getBounds() {
		// The top-left corner is the translation, and the far corner adds the scaled pixel size; a
		// negative scale puts x2 below x1.
		return new ImRect(transformation.m02, transformation.m12, transformation.m02 + w * transformation.m00, transformation.m12 + h * transformation.m11);
	}

	@Override
	public void randomContent() {
		transformation.randomContent();
		throw new RuntimeException("not implemented");
	}

}
