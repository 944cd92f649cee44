package org.pelretra.labnote.android.lims.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import org.pelretra.labnote.android.docsection.table.TableView;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;

/**
 * Implements the "Table" view tab of the LIMS view: the result set as a grid.
 */
public class LimsViewTableFragment extends SherlockFragment {
	private TableView tableView;
	private LimsResultSetMemory rs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new TableView is made each time the view is created and filled at once from the
		// current result set.
		tableView = new TableView(getActivity());
		updateListContent();
		return tableView;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that later updateListContent calls do not feed a view that is no longer
		// shown.
		tableView = null;
		super.onDestroyView();
	}

	public void updateListContent() {
		LimsViewActivity activity = (LimsViewActivity) getActivity();
		// while detached the last result set is kept
		if (activity != null)
			rs = activity.getResultset();
		// Either may be missing: before onCreateView, after onDestroyView, or while the activity
		// has no result set yet.
		if (rs != null && tableView != null)
			tableView.setDatasource(new TableViewDatasourceResultset(rs));
	}
}
