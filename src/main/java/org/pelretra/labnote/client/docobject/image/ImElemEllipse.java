/*
 * Axis-aligned ellipse given by a centre and two radii, with line and fill styles. It round-trips
 * through an ellipse tuple whose children are found by tag rather than position. It also offers a
 * point hit test and a bounding rectangle.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImElemEllipse extends ImElemShape {
	private static final long serialVersionUID = 1L;
	
	public ImCoordinate pos = new ImCoordinate(0, 0);
	public float rx, ry;
	public ImLineStyle linestyle = ImLineStyle.defaultStyle;
	public ImFillStyle fillstyle = ImFillStyle.defaultStyle;
	
	public void setPos(float x, float y) {
		// Replaces the coordinate object instead of mutating it, so a point shared with another
		// holder is left unchanged.
		pos = new ImCoordinate(x, y);
	}
	
	@Override
	public TupleFormat toTuple() {
		return new TupleFormat("ellipse",
				pos.toTuple(),
				new TupleFormat("rx", rx),
				new TupleFormat("ry", ry),
				linestyle.toTuple(),
				fillstyle.toTuple());
	}
	
	@Override
	public void fromTuple(TupleFormat e) {
		pos = ImCoordinate.fromTuple(e.findTuple("p"));
		rx = e.findTuple("rx").getFloat(1);
		ry = e.findTuple("ry").getFloat(1);
		linestyle = ImLineStyle.fromTuple(e.findTuple("linestyle"));
		fillstyle = ImFillStyle.fromTuple(e.findTuple("fillstyle"));
	}
	
	@Override
	public int hashCode() {
		return (int) (pos.hashCode() + ((Double) Double.valueOf(rx)).hashCode() + ((Double) Double.valueOf(ry)).hashCode() + linestyle.hashCode() + fillstyle.hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImElemEllipse))
			return false;
		ImElemEllipse other = (ImElemEllipse) obj;
		return pos.equals(other.pos) && rx == other.rx && ry == other.ry && linestyle.equals(other.linestyle) && fillstyle.equals(other.fillstyle);
	}
	/**
	 * Scales the offset by the radii and tests against the unit circle. For centre (0,0), rx 2 and
	 * ry 1, point (1,0.5) gives 0.25+0.25=0.5, which is inside.
	 */
	public boolean contains(float cx, float cy) {
		float dx = cx - pos.x;
		float dy = cy - pos.y;
		dx /= rx;
		dy /= ry;
		return dx * dx + dy * dy <= 1;
	}

	/**
	 * Spans from the centre minus the radii to the centre plus the radii; centre (5,5), rx 2 and
	 * ry 1 give (3,4)-(7,6).
	 */
	public ImRect getBounds() {
		return new ImRect(pos.x - rx, pos.y - ry, pos.x + rx, pos.y + ry);
	}
	@Override
	public void randomContent() {
		// Gives a random centre, radii in [0,1) and random styles; the centre is mutated in place.
		pos.randomContent();
		rx = (float) Math.random();
		ry = (float) Math.random();
		linestyle = ImLineStyle.randomInstance();
		fillstyle = ImFillStyle.randomInstance();
	}
}
