package org.pelretra.labnote.util;

import javax.vecmath.Vector2d;

/**
 * A 2x2 matrix acting on javax.vecmath vectors; starts as the identity.
 */
public class Matrix2d {
	private double m00 = 1, m01, m10, m11 = 1;

	/** Sets this to a counter-clockwise rotation by angle (radians). */
	public void rot(double angle) {
		// This replaces the matrix instead of combining with it; rot(Math.PI / 2) maps (1, 0) to
		// about (0, 1).
		double c = Math.cos(angle), s = Math.sin(angle);
		m00 = c;
		m01 = -s;
		m10 = s;
		m11 = c;
	}

	/** Multiplies v by this matrix, in place. */
	public void transform(Vector2d v) {
		// The new x is held aside because the new y still needs the old v.x.
		double x = m00 * v.x + m01 * v.y;
		v.y = m10 * v.x + m11 * v.y;
		v.x = x;
	}
}
