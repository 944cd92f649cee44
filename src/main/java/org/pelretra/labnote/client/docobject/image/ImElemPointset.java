/*
 * An unconnected set of points with no style of its own, serialized as a "points" tag followed by
 * one "p" tuple per point. Equality needs equal opacity and the same points in the same order.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemPointset extends ImElemShape
{
	public List<ImCoordinate> points = new ArrayList<ImCoordinate>();
	private static final long serialVersionUID = 1L;
	public int getNumVert()
    {
		return points.size();
	}
	public void removePoint(int i)
	{
		points.remove(i);
	}
	public ImCoordinate getPoint(int i)	{
		return points.get(i);
	}

	public void addPoint(float x, float y)	{
		points.add(new ImCoordinate(x, y));
	}
	@Override public TupleFormat toTuple()
	{
        TupleFormat e = new TupleFormat();
        e.addElement("points");
	    for (int i = 0; i < getNumVert(); i++)
	    {
	        ImCoordinate c = points.get(i);
	        TupleFormat pe = new TupleFormat("p", c.x, c.y);
	        e.addElement(pe);
	    }
	    return e;
	}
	@Override public void fromTuple(TupleFormat e)
	{
        // read points
        for (TupleFormat oe : e.iterator(TupleFormat.class)) {
        	// Nested tuples other than "p" are ignored, and read points are appended after any
        	// already held, in tuple order.
        	String oname = oe.getString(0);
            if(oname.equals("p")) {
                points.add(ImCoordinate.fromTuple(oe));
            }
        }		
	}
	@Override public int hashCode()
	{
		// Only opacity and point count feed the hash, so two sets equal under equals always hash
		// alike.
		return super.hashCode() + getNumVert();
	}
	@Override public boolean equals(Object obj)
	{
		if (obj instanceof ImElemPointset && super.equals(obj)) {
	    	ImElemPointset other = (ImElemPointset) obj;
			if (getNumVert() != other.getNumVert())
				return false;
			for (int i=0; i<getNumVert(); i++)
				if (!getPoint(i).equals(other.getPoint(i)))
					return false;
			return true;
		} else
			return false;
	}
	public void setPoint(int i, ImCoordinate  p)
	{
	    points.set(i, p);
	}
	public void addPoint(ImCoordinate p)
	{
	    // Stores a new coordinate copied from p, while setPoint keeps the caller's object.
	    addPoint(p.x, p.y);
	}
	public void prependPoint(ImCoordinate p)
	{
	    points.add(0, new ImCoordinate(p));
	}
	/**
	 * Smallest box around all points, or null when the set is empty; a single point gives a box of
	 * zero width and height.
	 */
	public ImRect getBounds() {
		ImRect r;
		if (getNumVert() == 0) {
			r = null;
		} else {
			r = new ImRect(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
			for (ImCoordinate c : points) {
				if (c.x < r.x1)
					r.x1 = c.x;;
				if (c.x > r.x2)
					r.x2 = c.x;;
				if (c.y < r.y1)
					r.y1 = c.y;;
				if (c.y > r.y2)
					r.y2 = c.y;;
			}
		}
		return r;
	}
	@Override public void randomContent() {
		for (int i=0; i<10; i++) {
			addPoint(ImCoordinate.randomInstance());
		}
	}
}
