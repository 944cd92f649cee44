/*
 * Shows the hosting LimsViewActivity's result set as a tree in a LimsTreeView. onCreateView
 * inflates the layout, finds the tree widget and calls updateListContent, which takes the result
 * set, the LimsView and the table declarations from the activity and passes all three to the
 * tree's setData. The LimsView is kept in a field so the context-menu handler can remove a table
 * from it. After a removal, the same refresh rebuilds the tree.
 */
package org.pelretra.labnote.android.lims.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.overview.LimsTableHeaderView;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;

/**
 * Implements the "Tree" view tab of the LIMS view.
 */
public class LimsViewTreeFragment extends SherlockFragment {
	private View rootView;
	private LimsView limsview;
	private LimsTreeView treeView;

	/**
	 * Result set last read from the activity; while it is null the tree is not filled.
	 */
	private LimsResultSetMemory rs;

	/**
	 * Takes no arguments, because every piece of data is read from the hosting activity at refresh
	 * time.
	 */
	public static LimsViewTreeFragment init() {
		LimsViewTreeFragment myFragment = new LimsViewTreeFragment();
		return myFragment;
	}

	public Client getClient() {
		return ((LabnoteApplication) (getActivity().getApplication())).client;
	}

	/**
	 * treeView is looked up before the refresh so that the null check in updateListContent passes
	 * on this first fill.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.lims_view_tree, container, false);
		
		treeView = (LimsTreeView) rootView.findViewById(R.id.limsview_tree);
		
		this.updateListContent();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// With the reference cleared, later updateListContent calls skip setData.
		treeView = null;
		super.onDestroy();
	}

	/**
	 * Refreshes the fields from the activity while one is attached, then hands the declarations,
	 * view and result set to the tree.
	 */
	public void updateListContent() {
		LimsViewActivity activity = (LimsViewActivity) getActivity();

		// updating data only needed when activity available
		if (activity != null) {
			rs = activity.getResultset();
			limsview = activity.getLimsView();
		}
		// rs is null until the activity supplies a result set; treeView is null before
		// onCreateView and after onDestroy.
		if (rs != null && treeView != null) {
			try {
				Map<LimsTableReference, DocumentObjectLimsTableDeclaration> allTableDecl = activity.getTableDecl();

				// the actual work to be performed:
				treeView.setData(allTableDecl, limsview, rs);
			} catch (IOException e) {
				// An I/O failure while reading declarations or filling the tree is only logged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// which heading was selected?
		if (v instanceof LimsTableHeaderView) {
			this.getActivity().getMenuInflater()
					.inflate(R.menu.context_limsviewsettingstablelist, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the reference of the table whose heading was pressed.
		LimsTableHeaderView.ContextMenuInfoNotification info = (LimsTableHeaderView.ContextMenuInfoNotification) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.menuLimsViewSettingsTableDelete:
			// Removes the table from the LimsView held in memory, so the refresh below draws the
			// tree without it.
			limsview.tables.remove(info.tableRef);

			updateListContent();
			
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
