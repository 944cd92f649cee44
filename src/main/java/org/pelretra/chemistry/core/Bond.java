/*
 * Edge between two atoms with an integer order; endpoints can be reassigned, so a copied bond can
 * be pointed at new atoms.
 */
package org.pelretra.chemistry.core;

public class Bond {
	private Atom from;
	private Atom to;
	private int order; 
	
	public Bond (Atom from, Atom to){
		this.from = from;
		this.to = to;
		// Order defaults to 1 when none is given.
		this.order = 1;
	}
	public Bond (Atom from, Atom to, int order){
		this.from = from;
		this.to = to;
		this.order = order;
	}
	/**
	 * Copies only the order; the endpoints stay as they are, so a copy keeps its own atoms.
	 */
	public void copyProperties(Bond b) {
		this.order = b.order;	
	}
	public Atom getFrom() {
		return from;
	}
	public void setFrom(Atom a) {
		this.from = a;
	}
	public Atom getTo() {
		return to;
	}
	public void setTo(Atom a) {
		this.to = a;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int i) {
		this.order = i;
	}
	public boolean connects(Atom a, Atom b) {
		return ((from == a && to == b) || (from == b && to == a));
	}
	
	
	

}
