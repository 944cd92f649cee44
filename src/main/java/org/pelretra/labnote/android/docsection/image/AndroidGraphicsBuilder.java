/*
 * Computes the extent of an image object's elements and stores it as the object's bounding box.
 * fitBoundingbox walks the top-level elements, and addBounds recurses into groups, turning each
 * element into a rectangle and merging it into one accumulating RectF. The first element that
 * covers anything sets the rectangle; later ones only grow it.
 */
package org.pelretra.labnote.android.docsection.image;

import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImCoordinate;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImElemEllipse;
import org.pelretra.labnote.client.docobject.image.ImElemGroup;
import org.pelretra.labnote.client.docobject.image.ImElemImage;
import org.pelretra.labnote.client.docobject.image.ImElemLineSegment;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.image.ImElemText;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * The Android realization of an image object's elements; sizes the object's bounding box to what
 * its elements cover.
 */
public class AndroidGraphicsBuilder {
	public LabstoryDocument document;
	public DocumentObjectImage imageObject;

	private final View view;

	public AndroidGraphicsBuilder(View view) {
		this.view = view;
	}

	/** Sets imageObject.boundingBox to the extent of its elements (unchanged if it has none). */
	public void fitBoundingbox() {
		RectF r = new RectF();
		boolean found = false;
		for (ImElem e : imageObject.objects)
			found |= addBounds(r, e, !found);
		if (found)
			imageObject.boundingBox = new ImRect(r.left, r.top, r.right, r.bottom);
	}

	/** Adds elem's extent to r (r is set, not joined, when first); true if elem covers anything. */
	private boolean addBounds(RectF r, ImElem elem, boolean first) {
		RectF b;
		if (elem instanceof ImElemGroup) {
			boolean found = false;
			for (ImElem c : ((ImElemGroup) elem).children)
				found |= addBounds(r, c, first && !found);
			return found;
		} else if (elem instanceof ImElemLineSegment) {
			ImElemLineSegment s = (ImElemLineSegment) elem;
			b = null;
			for (int i = 0; i < s.getNumVert(); i++)
				b = addPoint(b, s.getPoint(i));
		} else if (elem instanceof ImElemPolygon) {
			b = addPoints(((ImElemPolygon) elem).points);
		} else if (elem instanceof ImElemPointset) {
			b = addPoints(((ImElemPointset) elem).points);
		} else if (elem instanceof ImElemEllipse) {
			ImElemEllipse s = (ImElemEllipse) elem;
			// Example: centre (10, 20) with rx 5 and ry 3 gives left 5, top 17, right 15, bottom
			// 23.
			b = new RectF(s.pos.x - s.rx, s.pos.y - s.ry, s.pos.x + s.rx, s.pos.y + s.ry);
		} else if (elem instanceof ImElemText) {
			ImElemText s = (ImElemText) elem;
			Paint p = new Paint();
			p.setTextSize(s.font.getSize());
			// Width is measured with a Paint at the font size; height is taken as the font size,
			// extending downward from pos.
			b = new RectF(s.pos.x, s.pos.y, s.pos.x + p.measureText(s.text), s.pos.y + s.font.getSize());
		} else if (elem instanceof ImElemImage) {
			ImRect ir = ((ImElemImage) elem).getBounds();
			// min and max order the corners, since x1 may lie right of x2 or y1 below y2.
			b = new RectF(Math.min(ir.x1, ir.x2), Math.min(ir.y1, ir.y2), Math.max(ir.x1, ir.x2), Math.max(ir.y1, ir.y2));
		} else {
			System.out.println("Warning: unhandled element " + elem.getClass());
			return false;
		}
		// Null means a line, polygon or point set with no points, which adds nothing.
		if (b == null)
			return false;
		if (first)
			r.set(b);
		else
			r.set(Math.min(r.left, b.left), Math.min(r.top, b.top), Math.max(r.right, b.right), Math.max(r.bottom, b.bottom));
		return true;
	}

	private static RectF addPoints(List<ImCoordinate> points) {
		RectF b = null;
		for (ImCoordinate c : points)
			b = addPoint(b, c);
		return b;
	}

	private static RectF addPoint(RectF b, ImCoordinate c) {
		if (b == null)
			return new RectF(c.x, c.y, c.x, c.y);
		b.union(c.x, c.y);
		return b;
	}
}
