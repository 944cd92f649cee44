/*
 * Holds per-table user settings plus a list of leased keys; toTuple and fromTuple persist only the
 * short name and the continuous-copy flag.
 */
package org.pelretra.labnote.client.lims;

import java.util.LinkedList;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;

public class LimsTableSettings {
	/**
	 * A user-settable short name.
	 */
	public String shortName;
	
	/**
	 * Whether the table will automatically cache every change - configured by
	 * the user.
	 */
	public boolean continuousCopy = false;
	
	private LinkedList<LeasedKey> leasedKeys = new LinkedList<LeasedKey>(); 
	
	/**
	 * Removes and returns the first leased key for attr, or null if there is none; returning right
	 * after the removal means the loop's iterator is never advanced over the changed list.
	 */
	public LeasedKey pullLeasedKey(LimsAttributeReference attr) {
		for (LeasedKey k : leasedKeys) {
			if (k.attr.equals(attr)) {
				leasedKeys.remove(k);
				return k;
			}
		}
		return null;
	}

	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat();
		// Each setting is written only when set, and fromTuple treats a missing continuouscopy
		// entry as false and a missing shortname as null.
		if (continuousCopy) tf.addElement(new TupleFormat("continuouscopy"));
		if (shortName != null) tf.addElement(new TupleFormat("shortname",shortName));
		return tf;
	}
	
	public static LimsTableSettings fromTuple(TupleFormat tf) {
		LimsTableSettings ts = new LimsTableSettings();
		ts.continuousCopy = tf.findTuple("continuouscopy") != null;
		TupleFormat tfShortName = tf.findTuple("shortname");
		if (tfShortName != null) ts.shortName = tfShortName.getString(1);
		return ts;
	}

}
