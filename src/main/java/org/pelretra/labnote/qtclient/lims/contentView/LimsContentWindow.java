/*
 * Builds the database window and keeps its three result views in step with the query. The settings
 * pane and the search widget both feed actionSearch. It reads the view from settings and the query
 * from search, computes one LimsContentQueryResult against the shared table manager, and hands
 * that same result to the list, table and tree tabs. addTable and setLimsView change the settings
 * and then search straight away; setQRsearch only passes the record reference on to the search
 * widget and does not call actionSearch itself.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.lims.search.WidgetDatabaseSearch;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * The database content window: the view settings (tables and keys) on the left, the search above,
 * and the result as a list, a table and a tree. The query runs again whenever either changes.
 * Shows itself.
 */
public class LimsContentWindow extends QWidget {

	/** Most records read into memory for one result. */
	private static final int maxResult = 1000;

	private final LimsTableManager limsManager;
	private final LimsContentWidgetSettings settings;
	private final WidgetDatabaseSearch search;
	private final LimsContentWidgetList list;
	private final LimsContentWidgetTable table;
	private final LimsContentWidgetTree tree;

	public LimsContentWindow(Client client) {
		// One table manager, taken from the client, serves the search widget, the list, the tree
		// and every query that actionSearch runs.
		limsManager = LimsTableManagerBase.getBaseInstance(client);
		settings = new LimsContentWidgetSettings(client);
		search = new WidgetDatabaseSearch(limsManager);
		list = new LimsContentWidgetList(client, limsManager);
		table = new LimsContentWidgetTable(client);
		tree = new LimsContentWidgetTree(client, limsManager);

		// All three tabs show the same result object, and actionSearch refreshes them together.
		QTabWidget tabs = new QTabWidget();
		tabs.addTab(list, new QIcon(QtLabstoryResource.obLimsRecordInsert), tr("List"));
		tabs.addTab(table, new QIcon(QtLabstoryResource.obTable), tr("Table"));
		tabs.addTab(tree, new QIcon(QtLabstoryResource.obLimsTable), tr("Tree"));

		QWidget right = new QWidget();
		QVBoxLayout rightLayout = new QVBoxLayout();
		rightLayout.addWidget(search);
		rightLayout.addWidget(tabs);
		right.setLayout(rightLayout);

		QSplitter splitter = new QSplitter();
		splitter.addWidget(settings);
		splitter.addWidget(right);
		// Index 1 is the right pane, so extra width on resize goes to search and results while the
		// settings pane keeps its size.
		splitter.setStretchFactor(1, 1);
		QHBoxLayout layout = new QHBoxLayout();
		layout.addWidget(splitter);
		setLayout(layout);

		// QtJambi finds the slot by the string "actionSearch()" at run time, so renaming the
		// method means changing both connect calls.
		settings.queryChanged.connect(this, "actionSearch()");
		search.searched.connect(this, "actionSearch()");

		resize(900, 600);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Database"));
		QtLabstoryResource.setWindowIcon(this);
		show();
	}

	public void addTable(LimsTableReference ref) {
		settings.addTable(ref);
		actionSearch();
	}

	public void setLimsView(LimsView view) {
		settings.setLimsView(view);
		actionSearch();
	}

	public void setQRsearch(RecordRefQR qr) {
		search.setQRsearch(qr);
	}

	/** Runs the search over the current view and shows the result in every tab. */
	public void actionSearch() {
		// Columns are refreshed before the query is read, so the search offers only the columns of
		// the view now selected.
		search.updateAvailableColumns(settings.getAvailableColumns());
		LimsContentQueryResult result = new LimsContentQueryResult();
		result.view = settings.getLimsView();
		result.query = search.getQuery();
		result.maxresult = maxResult;
		try {
			result.compute(limsManager);
		} catch (IOException e) {
			QTutil.printError(this, tr("Error querying the database") + ": " + e.getMessage(), e);
			// Returning here leaves every tab showing the previous result.
			return;
		}
		list.setResult(result);
		table.setResult(result);
		tree.setResult(result);
	}
}
