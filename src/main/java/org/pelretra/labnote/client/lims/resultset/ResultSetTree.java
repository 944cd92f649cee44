/*
 * Rebuilds a tree of records from a query result, with one level per table of the view, in the
 * view's table order. Each row is split into one record per table. Two parallel stacks hold the
 * records and items on the current path, so a record equal to the one at the same depth in the
 * previous row is reused rather than added again. Rows are therefore merged only when they are
 * consecutive and share their leading records.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class ResultSetTree {
	/**
	 * Holds no record itself; the records of the first table become its children.
	 */
	public ResultSetTreeItem root=new ResultSetTreeItem();
	
	public void updateContent(Map<LimsTableReference, DocumentObjectLimsTableDeclaration> allTableDecl, LimsView view, LimsResultSet rs) throws IOException {
		// Drops the previous tree, so each call rebuilds it from scratch.
		root.children.clear();

		List<LimsAttributeReference> columns=rs.getColumns();
		LinkedList<String> shortNames=new LinkedList<String>();
		for(LimsAttributeReference col: columns) {
			shortNames.add(col.getAttribute().getShortName());
		}

		LinkedList<LimsTableRecord> recordStack=new LinkedList<LimsTableRecord>();
		LinkedList<ResultSetTreeItem> recordStackItem=new LinkedList<ResultSetTreeItem>();

		rs.performQuery();
		while(rs.next()) {
			System.out.println("---- row");
			for(int i=0;i<view.tables.size();i++) {
				DocumentObjectLimsTableDeclaration tdecl=allTableDecl.get(view.tables.get(i));
				LimsTableRecord rec=LimsTableRecord.createRecord(view.tables.get(i), tdecl, null);
				LimsRecordReference recordRef=null;
				// Fills every attribute of the table from its matching result column; where
				// several columns carry a record reference, the last non-null one is kept.
				for(LimsAttributeID sn: tdecl.getAttributeList()) {
					int colIndex=rs.getAttributeIndex(sn);
					LimsAttributeValue value=rs.getValue(colIndex);
					rec.valueTable.put(sn,  value);
					LimsRecordReference thisRecRef=rs.getRecordReference(colIndex);
					if(thisRecRef!=null) {
						recordRef=thisRecRef;
					}
				}

				//If there is no reference for this record, we can break away
				if(recordRef==null) {
					break;
				}

				//Check if this is the same as the records in the stack up to here. If not, pop from stack.
				if(recordStack.size()>i && !rec.equals(recordStack.get(i))) {
					// Trims both stacks to depth i, which also drops deeper records because they
					// belonged to the old parent. For example, with rows (A,X), (A,Y), (B,X), row
					// 2 keeps A and replaces X with Y under A; row 3 differs at depth 0, so it
					// empties both stacks and adds B with a new X under it.
					while(recordStack.size()>i) {
						recordStack.removeLast();
						recordStackItem.removeLast();
					}
				}
				
				//See if we need to add the record
				if(recordStack.size()==i) {
					System.out.println("adding item");
					ResultSetTreeItem item=new ResultSetTreeItem();
					
					// The stack size equals i only when this depth was just emptied or never
					// filled, so the new item goes under the item at depth i-1, or under the root
					// at depth 0.
					ResultSetTreeItem parent;
					if(i!=0) {
						parent=recordStackItem.get(i-1);
					} else {
						parent=root;
					}
					parent.addChild(item);
					// Only records that become items get a reference set here; a reused record
					// keeps the reference set when it was first added.
					rec.setRecordRef(recordRef);
					item.record=rec;
					
					recordStack.add(rec);
					recordStackItem.add(item);
				}
			}
		}
		rs.close();		
	}
}
