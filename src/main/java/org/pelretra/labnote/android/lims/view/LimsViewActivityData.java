/*
 * Holds the serializable search settings for a LIMS view: the view, the query rules, a hit limit
 * and an optional single-record target. getQuery picks between a query for that record and the
 * combined rules.
 */
package org.pelretra.labnote.android.lims.view;

import java.io.Serializable;
import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryRecord;
import org.pelretra.labnote.client.lims.query.LimsSingleQueryRule;

public class LimsViewActivityData implements Serializable {

	public LimsView view;
	public LinkedList<LimsSingleQueryRule> rules;
	public int maxhits;
	/**
	 * If not null, the query is for this record only and the rules are ignored.
	 */
	public RecordRefQR qrsearch;

	/**
	 * Defaults give an empty rule list, at most 20 hits and implicit foreign keys enabled.
	 */
	public LimsViewActivityData() {
		view = new LimsView();
		rules = new LinkedList<LimsSingleQueryRule>();
		maxhits = 20;
		view.implicitForeignKeys = true;
	}

	public LimsQuery getQuery() {
		if(qrsearch == null) return LimsSingleQueryRule.combineAll(rules);
		else {
			return new LimsQueryRecord(qrsearch);
		}
	}

}
