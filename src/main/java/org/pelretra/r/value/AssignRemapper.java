/*
 * Declares a two-index get and set of arbitrary objects at position (i, c), leaving it to
 * implementations what the indices address.
 */
package org.pelretra.r.value;

public interface AssignRemapper {
	public Object get(int i, int c);
	public void set(int i, int c, Object ob);
}
