/*
 * An open polyline image element: an ordered list of vertices plus one line style, on top of the
 * opacity from the shape base class. toTuple writes a "line" tag, one "p" tuple per vertex and
 * then the style tuple. fromTuple reads the nested tuples back by their first string, so tuple
 * order becomes vertex order.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemLineSegment extends ImElemShape
{
	/**
	 * Vertex order matters, since equals compares points index by index.
	 */
	public List<ImCoordinate> points = new ArrayList<ImCoordinate>();
	/**
	 * Starts as the shared default style, which is replaced by a new object in fromTuple and
	 * randomContent rather than modified.
	 */
	public ImLineStyle linestyle = ImLineStyle.defaultStyle;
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
        e.addElement("line");
	    for (int i = 0; i < getNumVert(); i++)
	    {
	        ImCoordinate c = points.get(i);
	        TupleFormat pe = new TupleFormat("p", c.x, c.y);
	        e.addElement(pe);
	    }
	    TupleFormat ls = linestyle.toTuple();
	    e.addElement(ls);
	    return e;
	}
	@Override public void fromTuple(TupleFormat e)
	{
        // read points and attributes
        for (TupleFormat oe : e.iterator(TupleFormat.class)) {
        	// Nested tuples other than "p" and "linestyle" are skipped, and read points are
        	// appended after any already held.
        	String oname = oe.getString(0);
            if(oname.equals("p")) {
                points.add(ImCoordinate.fromTuple(oe));
            } else if (oname.equals("linestyle")) {
                linestyle = ImLineStyle.fromTuple(oe);
            }
        }		
	}
	@Override public int hashCode()
	{
		// Equal segments share opacity, style and vertex count, so this sum stays consistent with
		// equals without hashing every point.
		return super.hashCode() + linestyle.hashCode() + getNumVert();
	}
	@Override public boolean equals(Object obj)
	{
		if (obj instanceof ImElemLineSegment && super.equals(obj)) {
        	ImElemLineSegment other = (ImElemLineSegment) obj;
    		if (getNumVert() != other.getNumVert())
    			return false;
    		for (int i=0; i<getNumVert(); i++)
    			if (!getPoint(i).equals(other.getPoint(i)))
    				return false;
    		if (!linestyle.equals(other.linestyle))
    			return false;
    		return true;
    	}
    	return false;
	}
	public void setPoint(int i, ImCoordinate  p)
	{
	    points.set(i, p);
	}
	public void addPoint(ImCoordinate p)
	{
	    // Copies the coordinates into a new ImCoordinate, whereas setPoint stores the given object
	    // itself.
	    addPoint(p.x, p.y);
	}
	public void prependPoint(ImCoordinate p)
	{
	    points.add(0, new ImCoordinate(p));
	}
	/**
	 * Seeds the box with the first vertex and widens it per point; for (1,5) and (3,2) the result
	 * is x1=1, y1=2, x2=3, y2=5, while an empty segment yields null.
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
		linestyle = ImLineStyle.randomInstance();
		// Appends ten random vertices to any already present.
		for (int i=0; i<10; i++) {
			addPoint(ImCoordinate.randomInstance());
		}
	}
}
