/*
 * Axis-aligned box from the minimum to the maximum node coordinates, with width and height as its
 * spans.
 */
package org.pelretra.labnote.client.revfile.revgraph;

public class RevisionGraphBounds {

	public double x1, x2, y1, y2;

	public RevisionGraphBounds(double minX, double maxX, double minY, double maxY) {
		x1 = minX;
		x2 = maxX;
		y1 = minY;
		y2 = maxY;
	}

	public double getWidth() {
		return x2 - x1;
	}

	public double getHeight() {
		return y2 - y1;
	}

}
