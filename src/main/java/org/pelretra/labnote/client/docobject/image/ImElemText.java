/*
 * A text element placed at pos with a font and color. It serializes to a "text" tuple holding
 * position, color, font and an inner ("text", string) tuple; fromTuple looks each part up by name,
 * so their order does not matter.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemText extends ImElemShape
{
	public String text;
	public ImFont font = new ImFont(10, 50, ImFont.STYLE_NORMAL);
	public ImCoordinate pos = new ImCoordinate(0, 0);
	public ImColor color = new ImColor();
	private static final long serialVersionUID = 1L;
	public void setPos(float x, float y)
    {
        pos = new ImCoordinate(x, y);
    }
	@Override public TupleFormat toTuple()
	{
	    return new TupleFormat("text", pos.toTuple(), color.toTuple(), font.toTuple(),
	    		new TupleFormat("text", text));
	}
	@Override public void fromTuple(TupleFormat e)
	{
		pos = ImCoordinate.fromTuple(e.findTuple("p"));
		color = ImColor.fromTuple(e.findTuple("color"));
		font = ImFont.fromTuple(e.findTuple("font"));
	    // Index 1 skips the "text" name at index 0 of the inner tuple.
	    text = e.findTuple("text").getString(1);		
	}
	@Override public int hashCode()
	{
		return pos.hashCode() + font.hashCode() + text.hashCode() + color.hashCode();
	}
	
	@Override public boolean equals(Object obj)
	{
		if (obj instanceof ImElemText && super.equals(obj)) {
        	ImElemText other = (ImElemText) obj;
        	return pos.equals(other.pos) && text.equals(other.text)
        			&& font.equals(other.font) && color.equals(other.color);
		} else
			return false;        	
	}
	@Override public void randomContent() {
		pos = ImCoordinate.randomInstance();
		color = ImColor.randomInstance();
		// Random text is the decimal form of a random double.
		text = ""+Math.random();
		font = ImFont.randomInstance();
	}
}
