/*
 * Node of a result tree that holds one table record, its child nodes and a link back to its
 * parent.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class ResultSetTreeItem {
	public ResultSetTreeItem parent;
	public LimsTableRecord record;
	public LimsRecordReference reference;
	public List<ResultSetTreeItem> children=new LinkedList<ResultSetTreeItem>();
	
	/**
	 * Also sets the child's parent, so the links agree in both directions; the child is not taken
	 * out of any earlier parent's list.
	 */
	public void addChild(ResultSetTreeItem c) {
		children.add(c);
		c.parent=this;
	}

	public ResultSetTreeItem getChild(int index) {
		return children.get(index);
	}

	/**
	 * Returns -1 when item is not a child, as List.indexOf does.
	 */
	public int getChildIndex(ResultSetTreeItem item) {
		return children.indexOf(item);
	}

	public int getNumChildren() {
		return children.size();
	}

	/**
	 * True when at least one value of the record is non-null; false for an empty value table or
	 * one holding only nulls. record must be set before this is called.
	 */
	public boolean isReal() {
		for(LimsAttributeValue value: record.valueTable.values()) {
			if(value!=null) return true;
		}
		return false;
	}
}
