/*
 * A closed polygon with an outline style and a fill style, serialized as a "polygon" tuple of "p"
 * vertices followed by the two style tuples and read back by nested tuple name. Besides vertex
 * accessors it offers a point-in-polygon test, a bounding box, and setRect, which replaces the
 * vertices with a rectangle's four corners.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemPolygon extends ImElemShape
{
	private static final long serialVersionUID = 1L;
	public List<ImCoordinate> points = new ArrayList<ImCoordinate>();
	/**
	 * Both styles start as shared default instances and are swapped for new objects rather than
	 * modified.
	 */
	public ImLineStyle linestyle = ImLineStyle.defaultStyle;
	public ImFillStyle fillstyle = ImFillStyle.defaultStyle;
	@Override public TupleFormat toTuple()
	{
        TupleFormat e = new TupleFormat("polygon");
	    for (int i = 0; i < getNumVert(); i++)
	    {
	        TupleFormat pe = new TupleFormat("p", points.get(i).x, points.get(i).y);
	        e.addElement(pe);
	    }
        e.addElement(linestyle.toTuple());
        e.addElement(fillstyle.toTuple());
	    return e;
	}
	@Override public void fromTuple(TupleFormat e)
	{
        // read points and attributes
        for (TupleFormat oe : e.iterator(TupleFormat.class)) {
        	String oname = oe.getString(0);
            if(oname.equals("p")) {
                points.add(ImCoordinate.fromTuple(oe));
            } else if (oname.equals("linestyle")) {
                linestyle = ImLineStyle.fromTuple(oe);
            } else if (oname.equals("fillstyle")) {
                fillstyle = ImFillStyle.fromTuple(oe);
            }
        }		
	}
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
	public void addPoint(ImCoordinate p)	{
		// Stores the caller's coordinate object itself, so later changes to p show up in the
		// polygon.
		points.add(p);
	}
	@Override public boolean equals(Object obj)
	{
		if (obj instanceof ImElemPolygon && super.equals(obj)) {
        	ImElemPolygon other = (ImElemPolygon) obj;
    		if (getNumVert() != other.getNumVert())
    			return false;
    		for (int i=0; i<getNumVert(); i++)
    			if (!getPoint(i).equals(other.getPoint(i)))
    				return false;
    		return linestyle.equals(other.linestyle) && fillstyle.equals(other.fillstyle);
    	} else
    		return false;
	}
	@Override public int hashCode()
	{
		return super.hashCode() + linestyle.hashCode() + fillstyle.hashCode() + getNumVert();
	}
	public boolean contains(float testx, float testy)
	{
		boolean c = false;
		int numpoint = points.size();
		// Even-odd ray test: j trails i, starting at the last vertex so the closing edge counts,
		// and each edge crossed by a rightward ray from the test point flips c. The division only
		// runs when the edge straddles testy, so its y values differ. For setRect(0,0,2,2) and
		// (1,1), only the edge from (2,0) to (2,2) is crossed, giving true. With no points the
		// loop is skipped and the result is false.
		for (int i = 0, j = numpoint-1; i < numpoint; j = i++) {
			ImCoordinate vi = getPoint(i);
			ImCoordinate vj = getPoint(j);
		    if (((vi.y>testy) != (vj.y>testy)) &&
				(testx < (vj.x-vi.x) * (testy-vi.y) / (vj.y-vi.y) + vi.x))
		       c = !c;
		}
		return c;
	}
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
		fillstyle = ImFillStyle.randomInstance();
		for (int i=0; i<10; i++) {
			addPoint(ImCoordinate.randomInstance());
		}
	}
	public void setRect(float x1, float y1, float x2, float y2)
	{
		points.clear();
		// Corners go (x1,y1), (x1,y2), (x2,y2), (x2,y1), tracing the rectangle's edges in order.
		addPoint(x1, y1);
		addPoint(x1, y2);
		addPoint(x2, y2);
		addPoint(x2, y1);
	}
}
