package org.pelretra.chemistry.core;

/**
 * An atom with a 3D position, element (atomic number, carbon by default) and formal charge.
 * Equality is identity: molecules key maps and look up indexes by the atom object.
 */
public class Atom {
	private double x, y, z;
	/**
	 * Element 6 (carbon) until setElem is called.
	 */
	private int elementNum = 6;
	private int charge;

	public Atom() {
	}

	/** Copies position, element and charge. */
	public Atom(Atom a) {
		// The copy is a separate object, so under identity equality it never matches the original
		// as a map key.
		x = a.x;
		y = a.y;
		z = a.z;
		elementNum = a.elementNum;
		charge = a.charge;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setPosition(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void translate(double dx, double dy, double dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getElementNum() {
		return elementNum;
	}

	public void setElem(int elementNum) {
		this.elementNum = elementNum;
	}
}
