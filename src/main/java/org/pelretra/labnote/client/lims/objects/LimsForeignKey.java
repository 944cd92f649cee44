/*
 * Holds one foreign key: the table it points to and a map from each local attribute to the
 * matching attribute in that table. Getters give read-only views, equality compares both the map
 * and the target table, and toTuple and fromTuple convert the key to and from a tagged tuple that
 * records attributes by short name.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsForeignKey implements Serializable {
	/**
	 * Maps each "from" attribute to its "to" attribute in the referenced table. The constructor
	 * copies entries into it, so later changes to the caller's map do not reach this key.
	 */
	private Map<LimsAttributeID, LimsAttributeID> keyMap = new HashMap<LimsAttributeID, LimsAttributeID>();
	private LimsTableReference referencedTable;

	public LimsForeignKey(LimsTableReference toTable,
			Map<LimsAttributeID, LimsAttributeID> fromToMap) {
		this.referencedTable = toTable;
		this.keyMap.putAll(fromToMap);
	}

	/**
	 * get a mapping to / from keys
	 * 
	 * @return key is "from" key, value is "to" value
	 */
	public Map<LimsAttributeID, LimsAttributeID> getKeyMap() {
		return Collections.unmodifiableMap(this.keyMap);
	}

	public Set<LimsAttributeID> getFromKeys() {
		return Collections.unmodifiableSet(this.keyMap.keySet());
	}

	public LimsAttributeID getToKey(LimsAttributeID shortName) {
		return this.keyMap.get(shortName);
	}

	public LimsTableReference getReferencedTable() {
		return this.referencedTable;
	}

	/**
	 * Hashes only the key map. This stays consistent with equals, because equal keys always have
	 * equal maps.
	 */
	@Override
	public int hashCode() {
		return this.keyMap.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof LimsForeignKey) {
			LimsForeignKey other = (LimsForeignKey) obj;
			if (this.keyMap.equals(other.keyMap)
					&& this.referencedTable.equals(other.referencedTable)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Writes one "table" element and then one "key" element per mapping. For example, a mapping
	 * from sample to id gives ("key", "sample", "id"). HashMap order is not fixed, so key elements
	 * can come out in any order.
	 */
	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		tf.addElement(new TupleFormat("table", referencedTable.toTuple()));
		for (LimsAttributeID attrID : this.getFromKeys()) {
			tf.addElement(new TupleFormat("key", attrID.getShortName(), this
					.getToKey(attrID).getShortName()));
		}
		return tf;
	}

	/**
	 * Matches elements by tag, not position, so their order is free and unknown tags are skipped.
	 * The table stays null if no "table" element is present.
	 */
	public static LimsForeignKey fromTuple(TupleFormat tf) {
		LimsForeignKey k = new LimsForeignKey(null,
				new HashMap<LimsAttributeID, LimsAttributeID>());
		for (TupleFormat t : tf.iterator(TupleFormat.class)) {
			String type = t.getString(0);
			if (type.equals("key")) {
				k.keyMap.put(new LimsAttributeID(t.getString(1)),
						new LimsAttributeID(t.getString(2)));
			} else if (type.equals("table")) {
				k.referencedTable = LimsTableReference.fromTuple(t.getTuple(1));
			}
		}

		return k;
	}

	public Collection<LimsAttributeID> getToKeys() {
		return Collections.unmodifiableCollection(this.keyMap.values());
	}
}
