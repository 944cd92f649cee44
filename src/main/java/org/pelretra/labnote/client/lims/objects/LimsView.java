/*
 * Stores a named view over several tables, with foreign keys and two join flags, and converts it
 * to and from a tag-based tuple and a binary stream. toTuple/fromTuple and toStream/fromStream are
 * matched pairs, so any change to the fields must be made in both halves of each pair. Both
 * readers append to the lists, so they expect a freshly constructed view. randomInstance fills
 * every field with test data.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class LimsView implements FavouriteObject<LimsView>, Serializable {

	public String name = "";
	public List<LimsTableReference> tables = new LinkedList<>();
	public List<LimsForeignKeyWithSource> keys = new LinkedList<>();
	public boolean implicitForeignKeys;
	public boolean outerJoin;
	
	/**
	 * Used as the length for random names and as the read bound in fromStream; toStream passes no
	 * bound to writeString.
	 */
	public static int nameMaxLength = 100;
	
	public LimsView() {
		
	}
	
	/**
	 * The lists are new, so adding to or removing from the copy leaves the source's lists
	 * unchanged, but both views hold the same reference objects.
	 */
	public LimsView(LimsView view) {
		/*
		 * Copy constructor
		 */

		this.name = view.name;
		this.tables.addAll(view.tables);
		this.keys.addAll(view.keys);
		this.implicitForeignKeys = view.implicitForeignKeys;
		this.outerJoin = view.outerJoin;
	}
	
	/**
	 * Hashes only the tables; this stays consistent with equals because views that are equal
	 * always have equal table lists.
	 */
	@Override
	public int hashCode() {
		return tables.hashCode();
	}
	
	/**
	 * List comparison depends on order, so the same tables given in a different order make two
	 * views unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof LimsView) {
			LimsView o = (LimsView) obj;
			result = name.equals(o.name) &&
					tables.equals(o.tables) &&
					keys.equals(o.keys) &&
					implicitForeignKeys == o.implicitForeignKeys &&
					outerJoin == o.outerJoin;
		}
		return result;
	}

	/**
	 * Layout is three tagged header tuples (name, impkeys, outerjoin) followed by one "table"
	 * tuple per table and then one "key" tuple per key, each wrapping the nested tuple.
	 */
	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat(
				new TupleFormat("name", name),
				new TupleFormat("impkeys", implicitForeignKeys),
				new TupleFormat("outerjoin", outerJoin));
		for (LimsTableReference ref : tables) {
			tf.addElement(new TupleFormat("table", ref.toTuple()));
		}
		for (LimsForeignKeyWithSource key : keys) {
			tf.addElement(new TupleFormat("key", key.toTuple()));
		}
		return tf;
	}

	/**
	 * Index 1 of each tagged tuple is the value after the tag. Entries found are appended to
	 * whatever is already in the lists.
	 */
	public void fromTuple(TupleFormat tf) {
		name = tf.findTuple("name").getString(1);
		implicitForeignKeys = tf.findTuple("impkeys").getBoolean(1);
		outerJoin = tf.findTuple("outerjoin").getBoolean(1);
		for (TupleFormat tfTable : tf.findTuples("table")) {
			tables.add(LimsTableReference.fromTupleTable(tfTable.getTuple(1)));
		}
		for (TupleFormat tfKey : tf.findTuples("key")) {
			keys.add(LimsForeignKeyWithSource.fromTuple(tfKey.getTuple(1)));
		}
	}

	/**
	 * Always produces exactly three tables and three keys.
	 */
	public static LimsView randomInstance() {
		LimsView v = new LimsView();
		v.name = LabstoryTestUtil.randomString(nameMaxLength);
		v.implicitForeignKeys = LabstoryTestUtil.randomBoolean();
		v.outerJoin = LabstoryTestUtil.randomBoolean();
		for (int i=0; i<3; i++) {
			v.tables.add(LimsTableReference.randomTableInstance());
		}
		for (int i=0; i<3; i++) {
			v.keys.add(LimsForeignKeyWithSource.randomInstance());
		}
		return v;
	}

	/**
	 * The read order has to mirror toStream exactly: name, the two flags, then an int count
	 * followed by that many tables, then a count followed by that many keys.
	 */
	public void fromStream(DataInputStream dis) throws IOException {
		name = LabnoteUtil.readStringN(dis, nameMaxLength);
		implicitForeignKeys = dis.readBoolean();
		outerJoin = dis.readBoolean();
		int countTable = dis.readInt();
		for (int i=0; i<countTable; i++) {
			tables.add(LimsTableReference.fromStreamTable(dis));
		}
		int countRef = dis.readInt();
		for (int i=0; i<countRef; i++) {
			keys.add(LimsForeignKeyWithSource.fromStream(dis));
		}
	}

	public void toStream(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, name);
		dos.writeBoolean(implicitForeignKeys);
		dos.writeBoolean(outerJoin);
		dos.writeInt(tables.size());
		for (LimsTableReference ref : tables) {
			ref.toStream(dos);
		}
		dos.writeInt(keys.size());
		for (LimsForeignKeyWithSource ref : keys) {
			ref.toStream(dos);
		}
	}

	/**
	 * Only the tables appear in the text; the name, keys and flags are left out.
	 */
	@Override
	public String toString() {
		return LabnoteUtil.commaSeparateOrNone(tables);
	}

}
