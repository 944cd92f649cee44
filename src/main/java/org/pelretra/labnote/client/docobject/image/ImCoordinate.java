/*
 * Mutable 2D point in float coordinates, serialised as a p tuple with x and y at positions 1 and
 * 2.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImCoordinate implements Serializable {
	public float x, y;
	
	public ImCoordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}
	/**
	 * Gives an independent copy, so later changes to either point do not affect the other.
	 */
	public ImCoordinate(ImCoordinate point) {
		this.x = point.x;
		this.y = point.y;
	}
	
	@Override
	public int hashCode() {
		return (int) (((Double) Double.valueOf(x)).hashCode() + ((Double) Double.valueOf(x)).hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImCoordinate))
			return false;
		ImCoordinate other = (ImCoordinate) obj;
		// Exact float comparison with no tolerance.
		return x == other.x && y == other.y;
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("p", x, y);
	}
	
	public static ImCoordinate fromTuple(TupleFormat e) {
		return new ImCoordinate(e.getFloat(1), e.getFloat(2));
	}
	/**
	 * Both values fall in [0,1).
	 */
	public void randomContent() {
		x = (float) Math.random();
		y = (float) Math.random();
	}
	public static ImCoordinate randomInstance() {
		return new ImCoordinate((float) Math.random(), (float) Math.random());
	}
}
