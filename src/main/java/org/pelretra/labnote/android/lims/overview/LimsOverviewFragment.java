/*
 * Shows a list of the current user's favourite LIMS views followed by every table the manager
 * reports, and opens the view screen for a tapped row. onCreateView builds the layout and starts
 * GetTablesActivity, which loads table names and last-copy times off the UI thread and hands them
 * to updateListTablesViews(Set, Map) to rebuild the rows. Long-pressing a row opens a context menu
 * whose actions download or drop a table's local cache or delete a favourite view.
 * Connection-change events from the client trigger the same refresh while the fragment is
 * registered, from onCreateView until onDestroy.
 */
package org.pelretra.labnote.android.lims.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.view.LimsViewActivity;
import org.pelretra.labnote.android.lims.view.LimsViewActivityData;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class LimsOverviewFragment extends SherlockFragment implements ClientEventListener {
	/**
	 * Base table manager bound to the application's client; set in onCreateView and used by both
	 * background tasks and the uncache action.
	 */
	LimsTableManagerBase mgr;

	private LinearLayout layoutList;

	private Button bCreateView;

	/**
	 * Factory with no arguments; the fragment reads everything it needs from the application
	 * client when its view is created.
	 */
	public static LimsOverviewFragment init() {
		LimsOverviewFragment res = new LimsOverviewFragment();
		return res;
	}

	private View rootView;

	/**
	 * The client lives on the application object, so this needs the fragment to be attached,
	 * because getActivity() is null otherwise.
	 */
	private Client getClient(){
		return ((LabnoteApplication)getActivity().getApplication()).client;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The manager must exist before updateListTablesViews runs, because the background task it
		// starts reads mgr.
		mgr = LimsTableManagerBase.getBaseInstance(getClient());

		rootView = inflater.inflate(R.layout.lims_overview, container, false);

		layoutList = (LinearLayout)rootView.findViewById(R.id.linearLayoutLimsTableList);

		bCreateView = (Button)rootView.findViewById(R.id.bLimsOverviewCreateView);

		// Starts the view screen with no extra, unlike the row handlers below, which pass a
		// LimsViewActivityData.
		bCreateView.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {
		    	Intent myIntent = new Intent();
		    	myIntent.setClass(getActivity(), LimsViewActivity.class);
		    	startActivity(myIntent);
		    }
		});

		updateListTablesViews();

		// Paired with the unregister in onDestroy so the client stops calling clientEvent once the
		// fragment is gone.
		getClient().registerDocumentListListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		getClient().unregisterDocumentListListener(this);
		super.onDestroy();
	}

	/**
	 * Asynchronous refresh: the results come back in GetTablesActivity.onPostExecute, which calls
	 * the two-argument overload on the UI thread.
	 */
	public void updateListTablesViews(){

		GetTablesActivity bgtask = new GetTablesActivity(getClient());
		bgtask.execute();

	}

	/**
	 * Rebuilds the whole list from scratch: favourites first, then one row per table in the set's
	 * iteration order. Both arguments must be non-null; a table absent from lastCopied gets a null
	 * time and so no cached icon.
	 */
	public void updateListTablesViews(Set<LimsTableReference> mapTables, Map<LimsTableReference,Long> lastCopied){

		layoutList.removeAllViews();

		//=================================== Put views on top
		Collection<LimsView> views = new LinkedList<LimsView>();
		// Without a current profile no favourites are added, so only tables are shown.
		if (getClient().getCurrentUserProfile()!=null) views = getClient().getCurrentUserProfile().getFavourites(LimsView.class);

		for (final LimsView id : views){

			LimsViewHeaderView userprofHeader = new LimsViewHeaderView(getActivity());
			userprofHeader.setInfo(id);
			layoutList.addView(userprofHeader);
			// Registering lets a long press on this row reach onCreateContextMenu, which picks the
			// menu by the row's class.
			registerForContextMenu(userprofHeader);

			userprofHeader.setOnClickListener(new View.OnClickListener() {

			    public void onClick(View v) {
			    	LimsViewActivityData data = new LimsViewActivityData();
			    	// The favourite itself is passed, so the view screen opens with its saved
			    	// definition.
			    	data.view = id;

			    	Intent myIntent = new Intent();
			    	myIntent.setClass(getActivity(), LimsViewActivity.class);
			    	myIntent.putExtra("data", data);
			    	startActivity(myIntent);

			    }
			});
		}


		//=================================== Put tables

		for (final LimsTableReference id : mapTables){

			LimsTableHeaderView userprofHeader = new LimsTableHeaderView(getActivity());
			userprofHeader.setInfo(id, lastCopied.get(id));
			layoutList.addView(userprofHeader);
			registerForContextMenu(userprofHeader);

			userprofHeader.setOnClickListener(new View.OnClickListener() {

			    public void onClick(View v) {
			    	LimsViewActivityData data = new LimsViewActivityData();
			    	// Tapping a table opens a one-table view built on the spot, with implicit
			    	// foreign keys turned on, rather than a stored favourite.
			    	data.view = new LimsView();
			    	data.view.implicitForeignKeys = true;
			    	data.view.tables.add(id);

			    	Intent myIntent = new Intent();
			    	myIntent.setClass(getActivity(), LimsViewActivity.class);
			    	myIntent.putExtra("data", data);
			    	startActivity(myIntent);
			    }
			});
		}
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Rows are told apart by their class; any other view registered here gets no items from
        // this fragment.
        if (v instanceof LimsTableHeaderView){
        	getActivity().getMenuInflater().inflate(R.menu.context_limstablelist_table, menu);
        }else if (v instanceof LimsViewHeaderView){
        	getActivity().getMenuInflater().inflate(R.menu.context_limstablelist_view, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case R.id.menuLimsOverviewDownloadTable:
			{
				// The menu info comes from LimsTableHeaderView.getContextMenuInfo, so this cast
				// holds only for items of the table menu.
				LimsTableHeaderView.ContextMenuInfoNotification info = (LimsTableHeaderView.ContextMenuInfoNotification) item.getMenuInfo();
				// Downloading runs in the background; the result toast and the refresh come from
				// GetTableCacheActivity.onPostExecute.
				AUtil.execAsync(new GetTableCacheActivity(info.tableRef));
			}
			return true;
    	case R.id.menuLimsOverviewUncacheTable:
    		{
				LimsTableHeaderView.ContextMenuInfoNotification info = (LimsTableHeaderView.ContextMenuInfoNotification) item.getMenuInfo();
    			try {
	    			// Unlike the download, removing the cache runs here on the UI thread rather
	    			// than in a task.
	    			mgr.uncacheTable(info.tableRef);
    				Toast.makeText(getActivity(), "Table cache deleted", Toast.LENGTH_LONG).show();
    			} catch (IOException e) {
    				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    				e.printStackTrace();
    			}
    		}
			return true;
    	case R.id.menuLimsOverviewDeleteView:
    		{
				LimsViewHeaderView.ContextMenuInfoNotification info = (org.pelretra.labnote.android.lims.overview.LimsViewHeaderView.ContextMenuInfoNotification) item.getMenuInfo();
    			try {
    				// The favourite is removed from the profile and then the whole profile is
    				// saved back through the client; an IOException from that step is shown as a
    				// toast.
    				AuthorProfile p = getClient().getCurrentUserProfile();
    				p.removeFavourite(info.view);
    				getClient().storeProfile(p);
	    			Toast.makeText(getActivity(), R.string.lims_view_deleted, Toast.LENGTH_LONG).show();
    			} catch (IOException e) {
    				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    				e.printStackTrace();
    			}
    			// The list is refreshed after both success and failure.
    			updateListTablesViews();
    		}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void clientEvent(final ClientEvent event) {

		// Android views may only be changed on the UI thread, so the event check and refresh are
		// posted there; events other than connection changes are ignored.
		getActivity().runOnUiThread(new Runnable() { public void run() {

			if (event instanceof ClientEventConnectionChanged){
				updateListTablesViews();
			}
		}});

	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void printError(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces the message of the two known server exceptions with fixed text and prints the stack
	 * trace of any other; for example printError("Load failed", e) with a ServerErrorException
	 * shows "Load failed: Internal server error".
	 */
	public void printError(String text, IOException e) {
		String etext = e.getMessage();
		if (e instanceof PermissionDeniedException)
			etext = "Permission denied";
		else if (e instanceof ServerErrorException)
			etext = "Internal server error";
		else e.printStackTrace();
		printError(text+": "+etext);
	}

	/**
	 * Loads the table set and last-copy map off the UI thread and draws them once back on it.
	 */
	public class GetTablesActivity extends AsyncTask<Void, Void, Void>{

		Client client;
		Set<LimsTableReference> mapTables;
		Map<LimsTableReference,Long> lastCopied;

		public GetTablesActivity(Client client) {
			this.client = client;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If getTableNames throws, getLastCopied is skipped and both fields stay null; if
				// only getLastCopied throws, the tables are kept.
				mapTables = mgr.getTableNames();
				lastCopied = mgr.getLastCopied();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// The fragment may have been detached while loading; without an activity there is
			// nothing to draw into.
			if (getActivity()==null) return;
			// A failed load leaves a field null; the views are still shown, and the tables as never copied.
			if (mapTables==null) mapTables=Collections.emptySet();
			if (lastCopied==null) lastCopied=Collections.emptyMap();
			updateListTablesViews(mapTables,lastCopied);
		}
	}

	/**
	 * Downloads one table into the local cache and returns any Throwable instead of throwing, so
	 * onPostExecute can report it on the UI thread.
	 */
	public class GetTableCacheActivity extends AsyncTask<Void, Void, Throwable>{

		private LimsTableReference tableref;

		public GetTableCacheActivity(LimsTableReference tableref) {
			this.tableref = tableref;
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			Throwable e = null;
			try {
				mgr.cacheTable(tableref);
			}
			catch (Throwable e1) {
				e = e1;
				e.printStackTrace();
			}
			return e;
		}

		protected void onPostExecute(Throwable e) {
			if (getActivity()==null) return;
			if (e!=null) {
				Toast.makeText(getActivity(), R.string.lims_failed_to_download_table, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(getActivity(), R.string.lims_table_downloaded, Toast.LENGTH_LONG).show();
			}
			// Refreshing reloads the last-copy times, so the cached icon appears on the table's
			// row after a successful download.
			updateListTablesViews();
		}
	}

}
