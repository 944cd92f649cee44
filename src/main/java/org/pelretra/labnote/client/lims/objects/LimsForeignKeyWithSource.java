/*
 * Describes a foreign key with both of its ends: the table holding the referencing attributes, the
 * referenced table, and the attribute-to-attribute map between them. It can be built directly, or
 * from a LimsForeignKey plus its source table. It round-trips through two formats: a tagged tuple
 * through toTuple and fromTuple, and a binary stream through toStream and fromStream. The private
 * no-argument constructor lets the static readers and randomInstance fill the fields one at a
 * time.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsForeignKeyWithSource implements Serializable {
	private Map<LimsAttributeID, LimsAttributeID> keyMap = new HashMap<LimsAttributeID, LimsAttributeID>();

	private LimsTableReference fromTable;
	private LimsTableReference toTable;

	/**
	 * Used when deserializing and creating random instances
	 */
	private LimsForeignKeyWithSource() {
		
	}
	
	
	public LimsForeignKeyWithSource(LimsTableReference fromTable,LimsTableReference toTable,
			Map<LimsAttributeID, LimsAttributeID> fromToMap) {
		this.fromTable = fromTable;
		this.toTable = toTable;
		this.keyMap.putAll(fromToMap);
	}

	/**
	 * Takes the target table and key map from an existing LimsForeignKey and adds the source
	 * table, which that key does not carry.
	 */
	public LimsForeignKeyWithSource(LimsTableReference fromTable,LimsForeignKey foreignkey)
	{
		this(fromTable, foreignkey.getReferencedTable(),foreignkey.getKeyMap());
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

	public LimsTableReference getFromTable() {
		return this.fromTable;
	}
	
	public LimsTableReference getToTable() {
		return this.toTable;
	}

	/**
	 * Hashes the key map only. Equal objects still share a hash, because equals also requires
	 * equal maps.
	 */
	@Override
	public int hashCode() {
		return this.keyMap.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof LimsForeignKeyWithSource) {
			LimsForeignKeyWithSource other = (LimsForeignKeyWithSource) obj;
			if (this.keyMap.equals(other.keyMap)
					&& this.fromTable.equals(other.fromTable)
					&& this.toTable.equals(other.toTable)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Emits a "from" table element and a "to" table element, then one "key" element per mapping
	 * holding the from and to short names.
	 */
	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		tf.addElement(new TupleFormat("from", fromTable.toTuple()));
		tf.addElement(new TupleFormat("to", toTable.toTuple()));
		for (LimsAttributeID shortName : this.getFromKeys()) {
			tf.addElement(new TupleFormat("key", shortName.getShortName(), this
					.getToKey(shortName).getShortName()));
		}
		return tf;
	}

	/**
	 * Matches elements by tag, so their order is free. A missing "from" or "to" element leaves
	 * that table null.
	 */
	public static LimsForeignKeyWithSource fromTuple(TupleFormat tf) {
		LimsForeignKeyWithSource k = new LimsForeignKeyWithSource();
		for (TupleFormat t : tf.iterator(TupleFormat.class)) {
			String type = t.getString(0);
			if (type.equals("key")) {
				k.keyMap.put(new LimsAttributeID(t.getString(1)),
						new LimsAttributeID(t.getString(2)));
			} else if (type.equals("from")) {
				k.fromTable = LimsTableReference.fromTuple(t.getTuple(1));
			} else if (type.equals("to")) {
				k.toTable = LimsTableReference.fromTuple(t.getTuple(1));
			}
			
		}

		return k;
	}

	public Collection<LimsAttributeID> getToKeys() {
		return Collections.unmodifiableCollection(this.keyMap.values());
	}
	
	/**
	 * Fills both tables at random and adds three random pairs, so the map holds at most three
	 * entries.
	 */
	public static LimsForeignKeyWithSource randomInstance() {
		LimsForeignKeyWithSource instance = new LimsForeignKeyWithSource();
		instance.fromTable = LimsTableReference.randomInstance();
		instance.toTable = LimsTableReference.randomInstance();
		for (int i = 0; i < 3; i++) {
			instance.keyMap.put(LimsAttributeID.randomInstance(),
					LimsAttributeID.randomInstance());
		}

		return instance;
	}
	
	/**
	 * Reads the fields in exactly the order toStream writes them: source table, target table, an
	 * int pair count, then that many from/to attribute pairs.
	 */
	public static LimsForeignKeyWithSource fromStream(DataInputStream dis)
			throws IOException {
		LimsForeignKeyWithSource s = new LimsForeignKeyWithSource();
		s.fromTable = LimsTableReference.fromStream(dis);
		s.toTable = LimsTableReference.fromStream(dis);
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			LimsAttributeID from = LimsAttributeID.fromStream(dis);
			LimsAttributeID to = LimsAttributeID.fromStream(dis);
			s.keyMap.put(from, to);
		}
		return s;
	}

	/**
	 * The count comes before the pairs so fromStream knows how many to read. Each pair is written
	 * as the from attribute, then the to attribute.
	 */
	public void toStream(DataOutputStream dos) throws IOException {
		fromTable.toStream(dos);
		toTable.toStream(dos);
		dos.writeInt(this.keyMap.size());
		for (LimsAttributeID from : this.keyMap.keySet()) {
			LimsAttributeID to = this.keyMap.get(from);
			from.toStream(dos);
			to.toStream(dos);
		}
	}
}
