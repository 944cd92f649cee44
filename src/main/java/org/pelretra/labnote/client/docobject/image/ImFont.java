/*
 * An immutable font of size, weight and style bits, serialized as ("font", size, weight, style).
 * Every creation path, including fromTuple and the update methods, goes through the constructor,
 * which remaps a weight of exactly 1 to 50.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImFont
{
    public final static int STYLE_NORMAL = 0;
    /**
     * Styles are bit flags, tested by isItalic with a bitwise and.
     */
    public final static int STYLE_ITALIC = 1;
    
    private float size;
    private float weight;
    private int style;
    
    public ImFont(float size, float weight, int style)
    {
    	if (weight == 1f) /* a weight of 1 is mapped to 50 */
    		weight = 50f;
        this.size = size;
        this.weight = weight;
        this.style = style;
    }
	@Override
	public int hashCode()
	{
		// Only style is hashed; fonts equal under equals share their style, so the hash stays
		// consistent.
		return style;
	}

    @Override
    public boolean equals(Object obj) 
    {
    	if (obj instanceof ImFont) {
        	ImFont other = (ImFont) obj;
        	return size == other.size && weight == other.weight && style == other.style;
    	} else
    		return false;
    }
    public boolean isItalic()
    {
    	return (style & STYLE_ITALIC) != 0;
    }
    public TupleFormat toTuple()
    {
        return new TupleFormat("font", size, weight, style);
    }
    public static ImFont fromTuple(TupleFormat oe)
    {
        // Index 0 holds the "font" name written by toTuple, so values start at index 1.
        float size = oe.getFloat(1);
        float weight = oe.getFloat(2);
        int style = oe.getInt(3);
        ImFont fs = new ImFont(size, weight, style);
        return fs; 
    }
    public static ImFont randomInstance() {
    	// Size and weight are random values in [0, 1), and italic and normal are equally likely.
    	ImFont f = new ImFont(
    			(float) (Math.random()), (float) (Math.random()),
    			(Math.random() < 0.5 ?  STYLE_ITALIC :  STYLE_NORMAL));
		return f;
	}
	public ImFont updateSize(int newSize) {
		return new ImFont(newSize, weight, style);
	}
	public ImFont updateWeight(float newWeight) {
		return new ImFont(size, newWeight, style);
	}
	public float getWeight() {
		return weight;
	}
	public float getSize() {
		return size;
	}
	public ImFont updateStyle(int newStyle) {
		return new ImFont(size, weight, newStyle);
	}
}
