/*
 * An immutable outline setting of color and width, written as a "linestyle" tuple holding a
 * ("width", w) tuple and the color tuple, and read back by looking both up by name.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImLineStyle
{
	public final static ImLineStyle defaultStyle = new ImLineStyle(ImColor.black, 0f);

    private float width = 0;
    private ImColor color = ImColor.black;

    /**
     * Used only by fromTuple, which fills the fields directly.
     */
    private ImLineStyle() {}
    public ImLineStyle(ImColor color, float width)
    {
    	this.width = width;
    	this.color = color;
    }
    public float getWidth()
    {
        return width;
    }
    public ImColor getColor()
    {
        return color;
    }
	@Override
	public int hashCode()
	{
		// Width is left out of the hash; equal styles still hash alike because color is part of
		// equals.
		return color.hashCode();
	}
    @Override
    public boolean equals(Object obj) 
    {
    	if (obj instanceof ImLineStyle) {
        	ImLineStyle other = (ImLineStyle) obj;
        	return color.equals(other.color) && width == other.width;
    	} else
    		return false;        	
    }
    public TupleFormat toTuple()
    {
        return new TupleFormat("linestyle",
        		new TupleFormat("width", width),
        		color.toTuple());
    }
    public static ImLineStyle fromTuple(TupleFormat eLinestyle)
    {
        ImLineStyle ls = new ImLineStyle();
        ls.width = eLinestyle.findTuple("width").getFloat(1);
        ls.color = ImColor.fromTuple(eLinestyle.findTuple("color"));
        return ls;
    }
	public static ImLineStyle randomInstance() {
		// The width is truncated to a whole number from 0 to 9.
		return new ImLineStyle(ImColor.randomInstance(),
		 (int) (Math.random()*10));
	}
	/**
	 * Both update methods return new styles, leaving the shared default unchanged.
	 */
	public ImLineStyle updateLineThickness(int t) {
		return new ImLineStyle(color, t);
	}
    public ImLineStyle updateLineStyleColor( ImColor col ) {
        return new ImLineStyle(col, width);
    }
}
