/*
 * Serializable carrier passed through intents to and from LimsJoincondActivity, holding the
 * editable join conditions, both table references and optional inputs, and converting to and from
 * foreign-key objects.
 */
package org.pelretra.labnote.android.lims.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class LimsJoincondActivityData implements Serializable {

	/**
	 * One from/to attribute pair; either side may be null until the user chooses it.
	 */
	public static class JoinCondition implements Serializable {
		public LimsAttributeID from;
		public LimsAttributeID to;
	};
	
	public LimsJoincondActivityData() {
	}

	//input/output
	public List<JoinCondition> list=new LinkedList<JoinCondition>();
	public LimsTableReference fromTable;
	public LimsTableReference toTable;
	
	//can be used to pass data along
	public Object callerExtra;
	
	//"from" table declaration,
	public DocumentObjectLimsTableDeclaration fromTableDecl;
			
	//for select tables:
	public Collection<LimsTableReference> availableTables;

	
	/**
	 * Collects the conditions into a from-to HashMap, so a repeated from attribute keeps only its
	 * last pairing; for example, (a to x) followed by (a to y) gives {a: y}.
	 */
	public LimsForeignKeyWithSource toForeignKeyWithsource() {
		Map<LimsAttributeID, LimsAttributeID> fromToMap=new HashMap<LimsAttributeID, LimsAttributeID>();
		
		for (JoinCondition jc: list) {
			fromToMap.put(jc.from, jc.to);
		}
		
		return new LimsForeignKeyWithSource(fromTable, toTable, fromToMap);
	}

	/**
	 * Appends one condition per from key and sets toTable; existing conditions and fromTable are
	 * left as they are.
	 */
	public void fromForeignkey(LimsForeignKey fk) {
		for (LimsAttributeID from: fk.getFromKeys()) {
			JoinCondition jc=new JoinCondition();
			jc.from=from;
			jc.to=fk.getToKey(from);
			list.add(jc);
		}
		toTable=fk.getReferencedTable();
	}
	
}
