package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;

import org.pelretra.labnote.client.document.TupleFormat;

/**
 * A 2D affine transform: the upper two rows of a 3x3 matrix, m02 and m12 being the translation.
 */
public class ImMatrix implements Serializable {
	public float m00, m01, m02, m10, m11, m12;

	public void setIdentity() {
		// Identity: unit diagonal, no shear, no translation.
		m00 = m11 = 1;
		m01 = m02 = m10 = m12 = 0;
	}

	@Override
	public int hashCode() {
		// Weights 1 to 13 make swapped entries usually hash differently.
		return Float.floatToIntBits(m00) + 3 * Float.floatToIntBits(m01) + 5 * Float.floatToIntBits(m02)
				+ 7 * Float.floatToIntBits(m10) + 11 * Float.floatToIntBits(m11) + 13 * Float.floatToIntBits(m12);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImMatrix))
			return false;
		ImMatrix o = (ImMatrix) obj;
		// Exact float comparison. A NaN entry makes the matrix unequal even to itself.
		return m00 == o.m00 && m01 == o.m01 && m02 == o.m02 && m10 == o.m10 && m11 == o.m11 && m12 == o.m12;
	}

	/** ("transform", m00, m01, m02, m10, m11, m12) */
	public TupleFormat toTuple() {
		return new TupleFormat("transform", m00, m01, m02, m10, m11, m12);
	}

	public static ImMatrix fromTuple(TupleFormat t) {
		ImMatrix m = new ImMatrix();
		// Index 0 holds the name "transform", so values start at 1, in the order toTuple writes
		// them.
		m.m00 = t.getFloat(1);
		m.m01 = t.getFloat(2);
		m.m02 = t.getFloat(3);
		m.m10 = t.getFloat(4);
		m.m11 = t.getFloat(5);
		m.m12 = t.getFloat(6);
		return m;
	}

	/**
	 * Random entries fall in [0,1).
	 */
	public void randomContent() {
		m00 = (float) Math.random();
		m01 = (float) Math.random();
		m02 = (float) Math.random();
		m10 = (float) Math.random();
		m11 = (float) Math.random();
		m12 = (float) Math.random();
	}
}
