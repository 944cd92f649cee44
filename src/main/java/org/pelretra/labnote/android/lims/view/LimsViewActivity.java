package org.pelretra.labnote.android.lims.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;

/**
 * Hosts the settings, table, tree and list tabs, which share one search result. Results arrive
 * asynchronously and reach the fragments through updateViews().
 */
public class LimsViewActivity extends SherlockFragmentActivity
implements ClientEventListener {

	private LimsViewActivityData data;
	/**
	 * The result set from the last search.
	 */
	private LimsResultSetMemory rsm;
	/**
	 * Used to ensure that there is only one search happening at the same time.
	 * 
	 */
	private Object searchLock = new Object();
	private boolean isSearching = false;
	private int searchGeneration = 0;
	/** The query of the current generation failed; it is tried again only by updateSearch. */
	private boolean searchFailed = false;

	private LimsViewSettingsFragment fragmentSettings;
	private LimsViewTableFragment fragmentTable;
	private LimsViewTreeFragment fragmentTree;
	private LimsViewListFragment fragmentList;

	private ActionBar actionbar;

	private Map<LimsTableReference,DocumentObjectLimsTableDeclaration> allTableDecl = new HashMap<LimsTableReference,DocumentObjectLimsTableDeclaration>();

	private Client getClient() {
		return ((LabnoteApplication)getApplication()).client;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lims_view_activity);
		actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tabSettings = actionbar.newTab().setText(R.string.settings);
		ActionBar.Tab tabTable = actionbar.newTab().setText(R.string.lims_view_table);
		ActionBar.Tab tabTree = actionbar.newTab().setText(R.string.lims_view_tree);
		ActionBar.Tab tabList = actionbar.newTab().setText(R.string.lims_view_list);

		fragmentSettings = new LimsViewSettingsFragment();
		fragmentTable = new LimsViewTableFragment();
		fragmentTree = new LimsViewTreeFragment();
		fragmentList = new LimsViewListFragment();

		tabSettings.setTabListener(new MyTabsListener(fragmentSettings));
		tabTable.setTabListener(new MyTabsListener(fragmentTable));
		tabTree.setTabListener(new MyTabsListener(fragmentTree));
		tabList.setTabListener(new MyTabsListener(fragmentList));

		actionbar.addTab(tabSettings);
		actionbar.addTab(tabTable);
		actionbar.addTab(tabTree);
		actionbar.addTab(tabList);

		// A restored state takes priority over the launching intent. If both are missing, default
		// settings are used.
		LimsViewActivityData data = null;
		if(savedInstanceState != null) {
			data = (LimsViewActivityData) savedInstanceState.getSerializable("data");
			int currentTab = savedInstanceState.getInt("CURRENTTAB");
			actionbar.selectTab(actionbar.getTabAt(currentTab));
		} else {
			Bundle extras = getIntent().getExtras();
			if(extras != null) data = (LimsViewActivityData) extras.getSerializable("data");
		}

		if(data == null) data = new LimsViewActivityData();

		fragmentSettings.viewSettings = data;

		// Starts the first query at once, so results are ready when the fragments ask for them.
		updateSearch(data);

		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Worst case: The last data is not saved
		new LimsViewActivityData();
		// Stores the settings object the settings fragment currently holds, not necessarily the
		// one last searched.
		LimsViewActivityData data = fragmentSettings.viewSettings;
		outState.putSerializable("data", data);

		outState.putInt("CURRENTTAB", actionbar.getSelectedTab().getPosition());
	}


	@Override
	public void clientEvent(ClientEvent event) {
	}

	public LimsView getLimsView() { return data.view; }

	/**
	 * If this returns null, a search will be executed and afterwards the host
	 * will be notified via updateViews(), unless the last search failed.
	 */
	public LimsResultSetMemory getResultset() {
		synchronized (searchLock) {
			if(rsm == null) {
				if(!searchFailed) startQueryTask();
				return null;
			} else {
				return rsm;
			}
		}
	}

	private void startQueryTask() {
		// Called only while holding searchLock, so the check and set cannot interleave with the
		// task clearing the flag.
		if(isSearching) return;
		isSearching = true;
		new DoQueryTask(getClient()).execute();
	}

	public void updateSearch(LimsViewActivityData data) {
		synchronized(searchLock) {
			// Clearing rsm first makes fragments that ask during the search get null instead of
			// stale results. If a search is already running, a new one starts once it finishes;
			// the older search's result is discarded.
			rsm = null;
			searchFailed = false;
			this.data = data;
			searchGeneration++;
			startQueryTask();
		}
	}

	private void updateViews() {
		fragmentTable.updateListContent();
		fragmentTree.updateListContent();
		fragmentList.updateListContent();
	}

	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDecl() {
		return allTableDecl;
	}
	
	
	
	/**
	 * Task that performs a query.
	 */
	private class DoQueryTask extends AsyncTask<Void, Void, Void> {
		private Client client;
		private int generation;
		private LimsViewActivityData queried;
		public DoQueryTask(Client client) {
			this.client = client;
			// Created while holding searchLock, so settings and generation match.
			this.generation = searchGeneration;
			this.queried = data;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				LimsTableManager mgr = LimsTableManagerBase.getBaseInstance(client);
				// Runs off the UI thread. The activity may replace data meanwhile, in which case
				// the result belongs to the older settings and is discarded.
				LimsResultSet rs = mgr.naturalQuery(queried.view, queried.getQuery(), queried.maxhits);
				synchronized(searchLock) {
					if(generation == searchGeneration) {
						if(rs instanceof LimsResultSetMemory)
							rsm = (LimsResultSetMemory) rs;
						else
							rsm = new LimsResultSetMemory(rs);
						allTableDecl = mgr.getTableDeclarations();
					}
				}
			} catch(Throwable e) {
				e.printStackTrace();
				synchronized(searchLock) {
					if(generation == searchGeneration) searchFailed = true;
				}
			}
			// Cleared even after a failed query, so a new search can start. rsm then stays null,
			// and fragments asking for it get null without a new query until updateSearch.
			synchronized(searchLock) {
				isSearching = false;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread, as fragment views require. Fragments are notified even when
			// the query failed.
			synchronized(searchLock) {
				if(generation != searchGeneration) {
					if(rsm == null) startQueryTask();
					return;
				}
			}
			updateViews();
		}
	}

	private class MyTabsListener implements ActionBar.TabListener {
		public Fragment fragment;
		public MyTabsListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Each tab swaps its own fragment instance into the shared container.
			ft.replace(R.id.limsview_fragment_container, fragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

}
