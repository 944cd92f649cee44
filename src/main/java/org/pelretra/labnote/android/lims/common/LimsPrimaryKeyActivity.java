/*
 * Lets the user assemble the attribute list that makes up a table's primary key. A serializable
 * LimsPrimaryKeyActivityData comes from saved state or the intent's "data" extra. Add opens
 * SelectFromListActivity over the attributes of its fromTableDecl, and onActivityResult appends
 * the chosen IDs and rebuilds the rows. OK returns the data under "data" with RESULT_OK, but only
 * once at least one attribute is listed.
 */
package org.pelretra.labnote.android.lims.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivityData;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;

public class LimsPrimaryKeyActivity extends SherlockFragmentActivity {
		
	private static int REQUEST_ADD_ATTR=666;
	
	private LimsPrimaryKeyActivityData data=new LimsPrimaryKeyActivityData();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lims_tabledecl_primarykey);
		
		final Button bOK=(Button)findViewById(R.id.bLimsTableDeclPrimarykeyOK);
		final Button bAdd=(Button)findViewById(R.id.bLimsTableDeclPrimarykeyAdd);
		
		// Saved state takes precedence so that additions survive recreation.
		if(savedInstanceState!=null) {
			data=(LimsPrimaryKeyActivityData)savedInstanceState.getSerializable("data");
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras!=null) {
				data=(LimsPrimaryKeyActivityData)extras.getSerializable("data");
			}
		}
		
		bAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// fromTableDecl must be set, because its attribute list is read directly.
				DocumentObjectLimsTableDeclaration decl=data.fromTableDecl;
		    	
				//prepare data object for intent
				SelectFromListActivityData<LimsAttributeID> d=new SelectFromListActivityData<LimsAttributeID>();
				// Every attribute is offered each time, including those already in the key.
				d.available.addAll(decl.getAttributeList());
		    	
		    	//start select activity
		    	Intent intent=new Intent();
				intent.setClass(LimsPrimaryKeyActivity.this, SelectFromListActivity.class);
				intent.putExtra("data", d);
				startActivityForResult(intent, REQUEST_ADD_ATTR);
			}
		});
						
		bOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With an empty list the click does nothing, so an empty key is never returned.
				if (!data.list.isEmpty()) {
					//initialize result intent
					Intent i=new Intent();
					i.putExtra("data", data);
					
					//finish activity
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
		
		updateFromData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", data);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Non-OK results are ignored. All selected IDs are appended, so picking an attribute that
    	// is already listed adds a second entry; toPrimaryKey later collapses such duplicates.
    	if (requestCode==REQUEST_ADD_ATTR) {
    		if(resultCode==RESULT_OK) {
    	    	//get list from returned intent
    			SelectFromListActivityData<LimsAttributeID> d=(SelectFromListActivityData<LimsAttributeID>) data.getExtras().getSerializable("data");
    			this.data.list.addAll(d.selected);
        		updateFromData();
    		}
    	} else {
            super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	/**
	 * Rebuilds one row per key attribute, in list order, after every change.
	 */
	public void updateFromData() {
        TableLayout layoutTables=(TableLayout) findViewById(R.id.tlLimsTableDeclPrimarykey);
        layoutTables.removeAllViews();
        
		//insert row for each key attribute
		for (LimsAttributeID ref:data.list) {
			//create row in grid for the current key attribute
			JoinCondRowView view=new JoinCondRowView(ref);
			layoutTables.addView(view.row);
		}
	}
	
	/**
	 * Row for one key attribute, showing its short name and a remove button.
	 */
	private class JoinCondRowView {
		public Button bRemove;
		public TextView tf;
		public TableRow row;
		
		public JoinCondRowView(final LimsAttributeID jc) {
			//create widgets
			bRemove=new Button(getBaseContext());
			bRemove.setText(R.string.remove);
			bRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// List.remove(Object) drops the first element equal to this ID, which with
					// duplicates may be an earlier entry than this row's.
					data.list.remove(jc);
					updateFromData();
				}
			});
						
			tf=new TextView(getBaseContext());
			tf.setText(jc.getShortName());
			
			//create layout
			row=new TableRow(LimsPrimaryKeyActivity.this);
			row.addView(tf);
			row.addView(bRemove);
		}
		
	}
	
}
