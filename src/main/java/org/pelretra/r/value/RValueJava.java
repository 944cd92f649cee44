/*
 * Wraps an arbitrary Java object as an R value, together with the type name to show for it.
 * getObject hands the object back after checking it against the requested class.
 */
package org.pelretra.r.value;

public class RValueJava extends RValue {

	private Object ob;
	private String humanReadableType;
	
	public RValueJava(Object ob, String humanReadableType) {
		this.ob=ob;
		this.humanReadableType=humanReadableType;
	}
	
	@Override
	public String toString() {
		return ob.toString();
	}
	
	@Override
	public String getHumanReadbleType() {
		return humanReadableType;
	}
	
	@Override
	public RValue cloneValue() {
		return this; //java objects are shared by reference, not copied
	}
	
	/**
	 * Throws unless the object is an instance of cl, so the cast below only runs for a matching
	 * type.
	 */
	public <E> E getObject(Class<E> cl) {
		if (!cl.isInstance(ob))
			throw new RuntimeException("Java object not type "+cl.getName()+" but "+ob.getClass());
		return (E) ob;
	}
}
