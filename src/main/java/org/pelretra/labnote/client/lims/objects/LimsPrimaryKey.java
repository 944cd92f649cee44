/*
 * Holds the set of attributes that form a table's primary key. It compares by set equality and has
 * a tuple form that lists the attributes' short names.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsPrimaryKey implements Serializable {
	/**
	 * A TreeSet keeps attributes in natural order, so toTuple writes them in a fixed order
	 * whatever set the caller passed in.
	 */
	private Set<LimsAttributeID> keys = new TreeSet<LimsAttributeID>();

	public LimsPrimaryKey(Set<LimsAttributeID> fromToMap) {
		this.keys.addAll(fromToMap);
	}

	/**
	 * get the attributes making up the key
	 * 
	 * @return unmodifiable set of key attributes
	 */
	public Set<LimsAttributeID> getFromKeys() {
		return Collections.unmodifiableSet(this.keys);
	}

	@Override
	public int hashCode() {
		return this.keys.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals;
		if (obj instanceof LimsPrimaryKey) {
			LimsPrimaryKey other = (LimsPrimaryKey) obj;
			equals = this.keys.equals(other.keys);
		} else
			equals = false;
		return equals;
	}

	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		for (LimsAttributeID attr : this.getFromKeys()) {
			tf.addElement(attr.getShortName());
		}
		return tf;
	}

	/**
	 * Each String element of the tuple becomes one attribute, and the sorted set drops duplicates.
	 */
	public static LimsPrimaryKey fromTuple(TupleFormat tf) {
		LimsPrimaryKey k = new LimsPrimaryKey(new HashSet<LimsAttributeID>());
		for (String key : tf.iterator(String.class))
			k.keys.add(new LimsAttributeID(key));

		return k;
	}

	/**
	 * Yields at most three attributes, and fewer if random IDs coincide.
	 */
	public static LimsPrimaryKey randomInstance() {
		HashSet<LimsAttributeID> set = new HashSet<LimsAttributeID>();
		for (int i = 0; i < 3; i++) {
			set.add(LimsAttributeID.randomInstance());
		}
		return new LimsPrimaryKey(set);
	}
}
