/*
 * Shows the current result set as a vertical list of framed forms, one per row, each a two-column
 * table of attribute short names and value editor views. updateListContent runs when the view is
 * created and again when the hosting LimsViewActivity finishes a search. It rebuilds the whole
 * list each time and leaves it empty when the view, the activity or the results are not there yet.
 */
package org.pelretra.labnote.android.lims.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.common.LimsValueEditorView;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class LimsViewListFragment extends SherlockFragment {

	/** Holds one form per result row */
	private LinearLayout llList;

	public LimsViewListFragment() {
	}

	public Client getClient() {
		return ((LabnoteApplication)getActivity().getApplication()).client;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = inflater.inflate(R.layout.lims_view_list, container, false);

		llList = (LinearLayout) rootView.findViewById(R.id.limsview_list);

		// If results are not ready, getResultset starts a query and returns null, and the activity
		// calls back here when it finishes.
		updateListContent();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void updateListContent() {
		LimsViewActivity act = (LimsViewActivity) getActivity();

		// llList is null before onCreateView, and getActivity is null when detached; either way
		// nothing can be built.
		if(llList == null || act == null) return;

		// Old forms are removed first so repeated calls do not stack, and a null result set leaves
		// the list empty.
		llList.removeAllViews();

		LimsResultSetMemory rs = act.getResultset();
		if(rs == null) return;

		try {
			for(int curRow=0; curRow<rs.getNumRows(); curRow++) {
				// Moves the result set cursor to this row so getValue reads from it.
				rs.setCurrentRow(curRow);
				FramedLayout form = new FramedLayout(getActivity());
				form.frameTitle = "";

				LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParamsText.setMargins(0, 0, 0, 0);
				layoutParamsText.weight = 1.0f;
				// Rows 0 to 30 get forms, 31 in all; the 32nd adds a notice instead and ends the
				// loop.
				if(curRow > 30) {
					TextView tv = new TextView(getActivity());
					tv.setText("Further entries not displayed");

					llList.addView(tv);
					break;
				}

				TableLayout tableLayout = new TableLayout(getActivity());
				// The value column stretches to fill the remaining width.
				tableLayout.setColumnStretchable(1, true);

				for(int curCol = 0; curCol < rs.getNumColumns(); curCol++) {
					LimsAttributeReference attrRef = rs.getAttribute(curCol);
					LimsAttributeValue value = rs.getValue(curCol);

					// Builds a declaration from the result set's type and the attribute's short
					// name, so the editor view gets type and label without a table declaration.
					LimsAttributeDeclaration attrDecl = new LimsAttributeDeclaration();
					attrDecl.type = rs.getType(curCol);
					attrDecl.longName = attrRef.getAttribute().getShortName();

					TableRow tableRow = new TableRow(getActivity());
					tableLayout.addView(tableRow);

					TextView tv = new TextView(getActivity());
					tv.setText(attrDecl.longName);
					tv.setGravity(Gravity.BOTTOM);
					LimsValueEditorView valueView = new LimsValueEditorView(getActivity(), attrDecl, value, null, true);

					tableRow.addView(tv);
					tableRow.addView(valueView);
				}

				form.addView(tableLayout, layoutParamsText);
				form.updateLayoutParam();
				llList.addView(form);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
