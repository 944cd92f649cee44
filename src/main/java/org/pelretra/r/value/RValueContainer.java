package org.pelretra.r.value;

import org.pelretra.r.exec.RExecException;

/**
 * A container wrapping an RValue. Values shared between several containers
 * are cloned before being written to.
 */
public class RValueContainer {

	private RValue value;

	/**
	 * The caller must not change the returned value, since other containers may share it.
	 */
	public RValue getReadonly() {
		//note that this does NOT actually make the referenced value read only
		return value;
	}
	public RValue getWritable() throws RExecException {
		// clone the value if other containers share it
		if (value.currentContainers.size() != 1) {
			RValue cloned = value.cloneValue();
			cloned.currentContainers.add(this);
			value.currentContainers.remove(this);
			value = cloned;
		}
		return value;
	}

	public RValueContainer(RValue value) {
		this.value = value;
		value.currentContainers.add(this);
	}

	public RValueContainer(RValueContainer value) {
		// Shares the value rather than copying it; a later getWritable on either container makes
		// the split.
		this(value.value);
	}

	public boolean isType(Class<?> cl) {
		return cl.isInstance(value);
	}

}
