package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;

/**
 * An axis-aligned rectangle from (x1,y1) to (x2,y2); equals compares the float values exactly.
 */
public class ImRect implements Serializable {
	public float x1, y1, x2, y2;

	public ImRect() {
	}

	public ImRect(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public float getWidth() {
		// Negative if x2 < x1. Corners are not put in order.
		return x2 - x1;
	}

	public float getHeight() {
		return y2 - y1;
	}

	/** Works whichever corner is the smaller one. */
	public boolean containsPoint(double x, double y) {
		// Points on an edge count as inside.
		return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
	}

	@Override
	public int hashCode() {
		// Powers of 31: 961 = 31², 29791 = 31³.
		return Float.floatToIntBits(x1) + 31 * Float.floatToIntBits(y1) + 961 * Float.floatToIntBits(x2) + 29791 * Float.floatToIntBits(y2);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImRect))
			return false;
		ImRect o = (ImRect) obj;
		return x1 == o.x1 && y1 == o.y1 && x2 == o.x2 && y2 == o.y2;
	}

	/**
	 * Random corners fall in [0,1).
	 */
	public void randomContent() {
		x1 = (float) Math.random();
		y1 = (float) Math.random();
		x2 = (float) Math.random();
		y2 = (float) Math.random();
	}
}
