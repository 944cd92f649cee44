/*
 * An immutable fill setting holding one color, serialized as a "fillstyle" tuple wrapping the
 * color tuple.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImFillStyle
{
	/**
	 * Shared by every new polygon, so it must not change; the class has no setter.
	 */
	public final static ImFillStyle defaultStyle = new ImFillStyle(ImColor.black);

	private ImColor color = new ImColor();

	public ImFillStyle(ImColor color)
	{
		this.color = color;
	}

	public ImColor getColor()
	{
		return color;
	}
	@Override
	public int hashCode()
	{
		return color.hashCode();
	}
    @Override
    public boolean equals(Object obj) 
    {
    	if (obj instanceof ImFillStyle) {
        	ImFillStyle other = (ImFillStyle) obj;
        	return color.equals(other.color);
    	} else
    		return false;        	
    }
    public TupleFormat toTuple()
    {
        return new TupleFormat("fillstyle", color.toTuple());
    }
    public static ImFillStyle fromTuple(TupleFormat oe)
    {
        // Reads the color by name from the nested "color" tuple.
        ImFillStyle fs = new ImFillStyle(ImColor.fromTuple(oe.findTuple("color")));
        return fs; 
    }
    public static ImFillStyle randomInstance() {
		return new ImFillStyle(ImColor.randomInstance());
	}

    /**
     * Returns a new style with col and leaves this one, including the shared default, untouched.
     */
    public ImFillStyle updateFillStyleColor( ImColor col ) {
        return new ImFillStyle(col);
    }
}
