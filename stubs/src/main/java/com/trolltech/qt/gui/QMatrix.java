// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QMatrix): an affine matrix: x' = m11 x + m21 y + dx, y' = m12 x + m22 y + dy.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QMatrix {
	final double m11, m12, m21, m22, dx, dy;

	public QMatrix(double m11, double m12, double m21, double m22, double dx, double dy) {
		this.m11 = m11;
		this.m12 = m12;
		this.m21 = m21;
		this.m22 = m22;
		this.dx = dx;
		this.dy = dy;
	}

	public QPointF map(QPointF p) { return new QPointF(m11 * p.x() + m21 * p.y() + dx, m12 * p.x() + m22 * p.y() + dy); }

	/** This matrix, then o. */
	QMatrix multiply(QMatrix o) {
		return new QMatrix(m11 * o.m11 + m12 * o.m21, m11 * o.m12 + m12 * o.m22, m21 * o.m11 + m22 * o.m21, m21 * o.m12 + m22 * o.m22,
				dx * o.m11 + dy * o.m21 + o.dx, dx * o.m12 + dy * o.m22 + o.dy);
	}

	java.awt.geom.AffineTransform toAffine() { return new java.awt.geom.AffineTransform(m11, m12, m21, m22, dx, dy); }

	public QMatrix inverted() {
		// A zero determinant gives infinite or NaN entries here; Qt returns the identity.
		double d = m11 * m22 - m12 * m21;
		return new QMatrix(m22 / d, -m12 / d, -m21 / d, m11 / d, (m21 * dy - m22 * dx) / d, (m12 * dx - m11 * dy) / d);
	}
}
