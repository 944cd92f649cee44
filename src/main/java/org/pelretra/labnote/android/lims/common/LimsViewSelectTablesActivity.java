/*
 * Shows a list of tables, lets the user pick some, and returns them to the caller. The request
 * arrives as the "data" serializable extra, or from saved state after recreation, and decides
 * which tables are offered. On confirmation, the picks are added to its selected set and it is
 * sent back as the result.
 */
package org.pelretra.labnote.android.lims.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.Set;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.docsection.LimsTableManagerAndroid;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListView;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

@SuppressLint("ViewConstructor")	
public class LimsViewSelectTablesActivity extends Activity{

	private LabnoteApplication getApp(){
		return (LabnoteApplication) getApplication();
	}
	private LimsViewSelectTablesActivityData data = new LimsViewSelectTablesActivityData();

	/**
	 * Get the items that are currently available to choose among
	 */
	public Collection<? extends Object> getAvailableItems() {
		LimsTableManager mgr = new LimsTableManagerAndroid(getApp());

		// Precedence: an explicit available set first, then all table names if no reference table
		// is given, otherwise the tables that reference it.
		if(data.available != null) {
			//Allow to override the set of current tables
			return data.available;
		}else if(data.referencesTable == null) {
			return mgr.getTableNames();
		}else{
			return mgr.getReferencingTables(data.referencesTable);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfromlist);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.selectfromlistLayout);

		// Saved state is checked first, so a recreated activity keeps its current data instead of
		// going back to the launch extras.
		if (savedInstanceState != null) {
			data = (LimsViewSelectTablesActivityData) savedInstanceState.getSerializable("data");
		}else{
			Bundle extras = getIntent().getExtras();
			if(extras!=null) {
				data = (LimsViewSelectTablesActivityData) extras.getSerializable("data");
			}
		}

		final SelectFromListView<LimsTableReference> list = new SelectFromListView<LimsTableReference>(this) {
			@Override
			public void selectionChanged() {
			}

			@Override
			protected Collection<LimsTableReference> getAvailableItems() {
				// This unchecked cast relies on every item from the manager or the available set
				// being a LimsTableReference.
				return (Collection<LimsTableReference>) LimsViewSelectTablesActivity.this.getAvailableItems();
			}
			@Override
			protected String getValueFor(LimsTableReference e) {
				return null;
			}
		};

		//When the button is pressed, return!
		Button  bAdd = (Button) findViewById(R.id.bSelectFromList);
		bAdd.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("InlinedApi") 
			@Override
			public void onClick(View arg0) {
				Set<LimsTableReference> set = list.getSelectSet();
				// With an empty selection nothing happens: no result is set and the activity stays
				// open.
				if(!set.isEmpty()){
					// The picks are added to any entries the caller already put in selected rather
					// than replacing them; as a set, it does not keep duplicates.
					data.selected.addAll(set);
					Intent i = new Intent();
					i.putExtra("data", data);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});

		layout.addView(list);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This uses the same key that onCreate reads back, which is also the key used for the
		// launch extra and the result.
		outState.putSerializable("data", data);
	}
}
