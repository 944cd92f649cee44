/*
 * Shows a query result as a read-only tree of records inside an area that scrolls vertically.
 * setResult and updateTableContent turn a LimsContentQueryResult into a ResultSetTree. They copy
 * its real items, nested through subrecords, into a fresh insert-records object and hand that to
 * the LimsInsertTree. Selection queries are answered by that tree. The stylesheet is loaded at
 * construction from a resource beside DocumentWindow.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.section.insertTreeView.LimsInsertTree;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class LimsContentWidgetList extends QWidget {
	private QVBoxLayout totalLayout;
	public LimsQuery query;
	private LimsView view;
	private LimsInsertTree instree;
	private QScrollArea scroll;

	public LimsContentWidgetList(Client client, LimsTableManager limsManager) {
		totalLayout = new QVBoxLayout();
		view = new LimsView();
		instree = new LimsInsertTree();
		scroll = new QScrollArea();

		try {
			// Resolved relative to DocumentWindow's package. If reading fails, the stack trace is
			// printed and the widget stays unstyled.
			InputStream styleStream = DocumentWindow.class.getResourceAsStream("style.css");
			String stylesheet = LabnoteUtil.readStreamToString(styleStream);
			styleStream.close();
			setStyleSheet(stylesheet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		
		// The listener does nothing because the tree is set read-only just below.
		instree.init(new LimsInsertTree.InsertTreeListener() {
			public void edited() {
			}
		}, limsManager);
		instree.setReadOnly(true);
			
		
		QWidget scrollw = new QWidget();
		QVBoxLayout lay = new QVBoxLayout();
		lay.setSpacing(0);
		lay.setMargin(5);
		lay.addWidget(instree);
		// The stretch keeps a short tree at the top instead of spreading it over the height.
		lay.addStretch();
		scrollw.setLayout(lay);
		// A resizable inner widget follows the scroll area's width, and with the horizontal bar
		// off only vertical scrolling remains.
		scroll.setWidgetResizable(true);
		
		
		scroll.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOn);
		scroll.setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		
		scroll.setWidget(scrollw);
		totalLayout.addWidget(scroll);
		setLayout(totalLayout);
		totalLayout.setContentsMargins(0, 0, 0, 0);
		totalLayout.setSpacing(0);

	}

	public void updateTableContent(LimsContentQueryResult result) {
		view = result.view;
		query = result.query;
		DocumentObjectLimsInsertRecords dob = new DocumentObjectLimsInsertRecords();
		
		// read table
		try {
			ResultSetTree tree = new ResultSetTree();
			tree.updateContent(result.tableDeclarations, view, result.rs);
			ResultSetTreeItem item = tree.root;
			// Fills dob.records. If the tree update throws, whatever was collected so far
			// (possibly nothing) is still shown below.
			recurse(dob.records, item);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Each call builds a new generator on the same fixed object id, index 0.
		LimsIdGenerator idGenerator = new LimsIdGenerator(new DocumentObjectID(new DocumentID("foo"), 0));
		instree.setObject(null, dob, idGenerator);
	}

	/**
	 * Walks the children depth first. Each real item's record is appended to the given list and
	 * its real descendants go into that record's subrecord list, so the nesting follows the tree.
	 * A non-real item is skipped together with its whole subtree. Returns the number of records
	 * added at all depths: a root with one real child that has two real children gives 3.
	 * updateTableContent ignores this count.
	 */
	private int recurse(LinkedList<LimsTableRecord> dob, ResultSetTreeItem item) {
		int cnt = 0;
		for (ResultSetTreeItem i : item.children) {
			if (i.isReal()) {
				dob.add(i.record);
				cnt++;
				cnt += recurse(i.record.subrecord, i);
			}
		}
		return cnt;
	}

	public void printError(String text) {
		QTutil.printError(this, text);
	}
	public void printError(String text, Exception e) {
		QTutil.printError(this, text, e);
	}


	/**
	 * Collecting into a set drops duplicate references and gives no order.
	 */
	public Set<LimsRecordReference> getSelectedRecordReferences() {
		HashSet<LimsRecordReference> refs=new HashSet<LimsRecordReference>();
		for (LimsTableRecord r:getSelectedRecords()) {
			refs.add(r.getRecordRef());
		}
		return refs;
	}
	
	public Set<LimsTableRecord> getSelectedRecords() {
		return instree.getSelectedRecords();
	}

		
	/**
	 * Same as updateTableContent.
	 */
	public void setResult(LimsContentQueryResult result) {
		updateTableContent(result);
	}

}
