package org.pelretra.labnote.util;

/**
* Simple carrier class for objects we want to have mutable
* (indirect pointer)
*/
public class Mutable<E> {
	
	/**
	* Value property for E
	*/
	public E value;
	
	/**
	* toString (returns the toString() value of the pointed-to object)
	*/
	public String toString() {
		// Gives the text "null" for an empty carrier instead of throwing.
		return (value == null) ? "null" : value.toString();
	}
}
