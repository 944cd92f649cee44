/*
 * Stores an R list as an array of containers alongside a container holding a character vector of
 * names. Elements are addressed from 1 through get, or walked in order through the iterator.
 * Cloning copies the array of containers, not the values inside them.
 */
package org.pelretra.r.value;

import java.util.Iterator;

public class RValueList extends RValue implements Iterable<RValueContainer> {

	public RValueContainer[] list; 
	public RValueContainer names;

	/**
	 * The element slots start as null and must be filled by the caller; the names vector is
	 * allocated to the same length.
	 */
	public static RValueList allocate(int size) {
		RValueList v = new RValueList();
		v.names = new RValueContainer(RValueVector.allocate(RAtomicType.CHARACTER, size));
		v.list = new RValueContainer[size];
		return v;
	}

	@Override
	public String getHumanReadbleType() {
		return "List";
	}

	public int size() {
		return list.length;
	}

	
	/**
	 * Indexing is 1-based and out-of-range positions give the shared NA. Example: for size 3,
	 * get(3) is list[2] and get(0) or get(4) is NA.
	 */
	public RValueContainer get(int i) {
		return i >= 1 && i <= this.size() ? list[i - 1] : RValue.NA;
	}
	
	@Override
	public RValue cloneValue() {
		// Each new container points at the same value as the original, so the elements stay shared
		// until one side asks for a writable value and getWritable copies it.
		RValueList newlist = new RValueList();
		newlist.list = new RValueContainer[this.size()];
		for (int i = 0; i < this.size(); i++) {
			newlist.list[i] = new RValueContainer(this.list[i]);
		}
		newlist.names = new RValueContainer(names);
		return newlist;
	}
	
	@Override
	public Iterator<RValueContainer> iterator() {
		// Walks the slots from index 0 in order; remove does nothing.
		return new Iterator<RValueContainer>() {
			int i;

			@Override
			public void remove() {
			}

			@Override
			public RValueContainer next() {
				RValueContainer con = list[i];
				i++;
				return con;
			}

			@Override
			public boolean hasNext() {
				return i < (size());
			}

		};
	}

	

}
