/*
 * Lets the user edit a list of join conditions, each pairing an attribute of a "from" table with
 * one of a "to" table. All state lives in one serializable LimsJoincondActivityData. It is taken
 * from saved instance state or the launching intent's "data" extra, and pressing OK returns it
 * under "data" with RESULT_OK. Table buttons start LimsViewSelectTablesActivity and attribute
 * buttons start SelectFromListActivity. Each request code routes back through onActivityResult,
 * which writes the choice into the data and calls updateFromData to rebuild the rows. When a fixed
 * "from" table declaration is supplied, the from-table row is hidden and from-side attributes come
 * from that declaration.
 */
package org.pelretra.labnote.android.lims.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.TreeMap;
import java.util.TreeSet;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivityData.JoinCondition;
import org.pelretra.labnote.android.lims.docsection.LimsTableManagerAndroid;
import org.pelretra.labnote.android.lims.view.LimsViewSettingsFragment;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivityData;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;

public class LimsJoincondActivity extends SherlockFragmentActivity {
		
	/**
	 * Request codes tell onActivityResult which button started the sub-activity; the two attribute
	 * codes also tell setAttributeIntent which side is being picked.
	 */
	private static int REQUEST_SET_ATTR_TO=666;
	private static int REQUEST_SET_ATTR_FROM=667;
	private static int REQUEST_SET_TABLE_TO=777;
	private static int REQUEST_SET_TABLE_FROM=778;
	
	
	private LabnoteApplication getApp() {
		return (LabnoteApplication) getApplication();
	}
	
	private Button bTableFrom;
	private Button bTableTo;
	private LimsJoincondActivityData data=new LimsJoincondActivityData();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lims_joincondition);
		
		bTableFrom=(Button)findViewById(R.id.bLimsJoinconditionFromTable);
		bTableTo=(Button)findViewById(R.id.bLimsJoinconditionToTable);
		final Button bOK=(Button)findViewById(R.id.bLimsJoinconditionOK);
		final Button bAdd=(Button)findViewById(R.id.bLimsJoinconditionAdd);
		
		// Saved state wins over the intent so that edits survive recreation; with neither, the
		// default empty data object is kept.
		if(savedInstanceState!=null) {
			data=(LimsJoincondActivityData)savedInstanceState.getSerializable("data");
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras!=null) {
				data=(LimsJoincondActivityData)extras.getSerializable("data");
			}
		}
		
		// do not allow to modify fixed "from" table
		if (data.fromTableDecl!=null) {
			TableRow trLimsJoinconditionFromRow=(TableRow)findViewById(R.id.trLimsJoinconditionFromRow);
			trLimsJoinconditionFromRow.setVisibility(View.GONE);
		}
		
		bAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new condition starts with both attributes null and shows as a row of blank
				// buttons until both are chosen.
				JoinCondition ref=new JoinCondition();
				data.list.add(ref);
				updateFromData();
			}
		});
						
		bOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//initialize result intent
				Intent i=new Intent();
				// Only this button sets a result; leaving the screen any other way returns no data
				// to the caller.
				i.putExtra("data", data);
				
				//finish activity
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		// The "to" button is always wired, but the "from" button only when no fixed declaration
		// exists, matching the hidden row.
		openSetTableCond(bTableTo, REQUEST_SET_TABLE_TO);
		if (data.fromTableDecl==null) {
			openSetTableCond(bTableFrom, REQUEST_SET_TABLE_FROM);
		}
		
		updateFromData();
	}
	
	private void openSetTableCond(Button bAddTables, final int code) {
		bAddTables.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//start select tables activity
				LimsViewSelectTablesActivityData d=new LimsViewSelectTablesActivityData();
				// When no table list was passed, the select activity keeps its default available
				// set; otherwise the TreeSet copy sorts the tables, which requires
				// LimsTableReference to be Comparable.
				if (data.availableTables!=null) {
					d.available=new TreeSet<LimsTableReference>();
					d.available.addAll(data.availableTables);
				}
				
				Intent intent=new Intent();
				intent.putExtra("data", d);
				intent.setClass(LimsJoincondActivity.this, LimsViewSelectTablesActivity.class);
				startActivityForResult(intent, code);
			}
		});
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", data);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each branch ignores a non-OK result and leaves the data untouched, and it assumes at
    	// least one item was selected because only the first element from the iterator is used.
    	if (requestCode==REQUEST_SET_TABLE_FROM) {
    		if(resultCode==RESULT_OK) {
    	    	//get list from returned intent
    			LimsViewSelectTablesActivityData d=(LimsViewSelectTablesActivityData) data.getExtras().getSerializable("data");
    			// Changing a table keeps the existing join conditions and their attributes.
    			this.data.fromTable=d.selected.iterator().next();
    			
        		updateFromData();
    		}
    	} else if (requestCode==REQUEST_SET_TABLE_TO) {
    		if(resultCode==RESULT_OK) {
    	    	//get list from returned intent
    			LimsViewSelectTablesActivityData d=(LimsViewSelectTablesActivityData) data.getExtras().getSerializable("data");
    			this.data.toTable=d.selected.iterator().next();
        		updateFromData();
    		}
    	} else if (requestCode==REQUEST_SET_ATTR_FROM) {
    		if(resultCode==RESULT_OK) {
    	    	//get list from returned intent
    			SelectFromListActivityData<LimsSelectFromListAttributeData> d=(SelectFromListActivityData<LimsSelectFromListAttributeData>) data.getExtras().getSerializable("data");
    			// callerExtra carries the row's list position, recorded when the picker was
    			// launched, so the chosen attribute lands in the same condition.
    			int index=(Integer)d.callerExtra;
    			JoinCondition jc=this.data.list.get(index);
    			// Only the attribute ID is kept; the table part of the returned reference is
    			// dropped.
    			jc.from=d.selected.iterator().next().ref.getAttribute();
        		updateFromData();
    		}
    	} else if (requestCode==REQUEST_SET_ATTR_TO) {
    		if(resultCode==RESULT_OK) {
    	    	//get list from returned intent
    			SelectFromListActivityData<LimsSelectFromListAttributeData> d=(SelectFromListActivityData<LimsSelectFromListAttributeData>) data.getExtras().getSerializable("data");
    			System.err.println("to!");
    			int index=(Integer)d.callerExtra;
    			JoinCondition jc=this.data.list.get(index);
    			jc.to=d.selected.iterator().next().ref.getAttribute();
        		updateFromData();
    		}
    	} else {
            super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	private void updateTableButtonText(Button b, LimsTableReference ref) {
		if (ref!=null) {
			b.setText(ref.getObjectName().toString());
		} else {
			b.setText("");
		}
	}
	
	/**
	 * Discards every row and builds one per condition, so the rows and their captured listeners
	 * always reflect the current data and table choices; this is called after each change.
	 */
	public void updateFromData() {
		updateTableButtonText(bTableFrom, data.fromTable); 
		updateTableButtonText(bTableTo, data.toTable); 
		
        TableLayout layoutTables=(TableLayout) findViewById(R.id.layoutLimsJoincondition);
        layoutTables.removeAllViews();
        
		//insert row for each join condition
		for (JoinCondition ref:data.list) {
			//create row in grid for the current join condition
			JoinCondRowView view=new JoinCondRowView(ref);
			layoutTables.addView(view.row);
		}
	}
	
	/**
	 * Builds a display-only text declaration whose long name is the attribute's short name, or
	 * empty when no attribute is set; it is used wherever no real table declaration is at hand.
	 */
	public LimsAttributeDeclaration getAttrDecl(LimsAttributeID id) {
		LimsAttributeDeclaration attrDecl=new LimsAttributeDeclaration();
		if (id!=null) {
			attrDecl.longName=id.getShortName();
			attrDecl.type=LimsAttributeTypeText.getInstance();
		} else {
			attrDecl.longName="";
			attrDecl.type=LimsAttributeTypeText.getInstance();
		}
		return attrDecl;
	}
	
	/**
	 * One table row per join condition, holding a from button, a to button and a remove button.
	 */
	private class JoinCondRowView {
		public Button bRemove, bFrom, bTo;
		public JoinCondition joinCondition;
		public TableRow row;
		
		public JoinCondRowView(final JoinCondition jc) {
			joinCondition=jc;
			
			//get attribute's declarations
			LimsAttributeDeclaration attrDeclFrom;
			// Without a fixed declaration, both sides show only attribute short names. With one,
			// the from side shows the declared long name, and an unset attribute gets a blank
			// declaration.
			if (data.fromTableDecl==null) {
				attrDeclFrom=getAttrDecl(jc.from);
			} else {
				if (jc.from==null)
					attrDeclFrom=new LimsAttributeDeclaration();
				else
					attrDeclFrom=data.fromTableDecl.getAttribute(jc.from);		
			}
			LimsAttributeDeclaration attrDeclTo=getAttrDecl(jc.to);
			
			//create widgets
			bRemove=new Button(getBaseContext());
			bRemove.setText(R.string.remove);
			bRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// JoinCondition does not override equals, so this removes exactly this row's
					// object even if another condition has the same attributes.
					data.list.remove(jc);
					updateFromData();
				}
			});
						
			bFrom=new Button(getBaseContext());
			// The "" + prefix renders a null long name as the text null rather than failing.
			bFrom.setText("" + attrDeclFrom.longName);
			// The table reference is captured at construction; it stays current because every
			// change rebuilds all rows.
			setAttributeIntent(bFrom, data.fromTable, REQUEST_SET_ATTR_FROM);
			
			bTo=new Button(getBaseContext());
			bTo.setText("" + attrDeclTo.longName);
			setAttributeIntent(bTo, data.toTable, REQUEST_SET_ATTR_TO);
			
			//create layout
			row=new TableRow(LimsJoincondActivity.this);
			row.addView(bFrom);
			row.addView(bTo);
			row.addView(bRemove);
		}
		
		public void setAttributeIntent(Button button, final LimsTableReference tableRef, final int code) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//use the fixed "from" table declaration if one was given
					DocumentObjectLimsTableDeclaration decl;
					// For the from side, a fixed declaration takes priority. Otherwise either side
					// looks up the chosen table's declaration, or falls back to an empty
					// declaration when no table is chosen.
					if (code==REQUEST_SET_ATTR_FROM) {
						if (data.fromTableDecl!=null) {
							decl=data.fromTableDecl;
						} else if (tableRef!=null) {
							//lookup declaration for select table
							LimsTableManager mgr=new LimsTableManagerAndroid(getApp());
							decl=mgr.getTableDeclaration(tableRef);
						} else {
							decl=new DocumentObjectLimsTableDeclaration();
						}
					} else if (tableRef!=null){
						//lookup declaration for select table
						LimsTableManager mgr=new LimsTableManagerAndroid(getApp());
						decl=mgr.getTableDeclaration(tableRef);
					} else {
						decl=new DocumentObjectLimsTableDeclaration();
					}
					
					//convert attr map to a list and add to activity data
			    	SelectFromListActivityData<LimsSelectFromListAttributeData> d=new SelectFromListActivityData<LimsSelectFromListAttributeData>();
			    	// indexOf matches by identity here, giving this row's position, which
			    	// onActivityResult uses to find the condition again.
			    	d.callerExtra=data.list.indexOf(joinCondition);
			    	// Keyed by attribute ID, the map orders the offered attributes by the ID's
			    	// natural order and keeps one entry per ID.
			    	TreeMap<LimsAttributeID, LimsSelectFromListAttributeData> map=new TreeMap<LimsAttributeID, LimsSelectFromListAttributeData>();
			    	for (LimsAttributeID attrID:decl.getAttributeList()) {
			    		LimsSelectFromListAttributeData ad=new LimsSelectFromListAttributeData();
			    		// tableRef may be null when the fixed declaration is used without a chosen
			    		// from table; on return only the attribute ID is read back.
			    		ad.ref=new LimsAttributeReference(tableRef, attrID);
			    		ad.decl=decl.getAttribute(attrID);
			    		map.put(attrID, ad);
			    	}
			    	d.available.addAll(map.values());
			    	d.printer=new LimsViewSettingsFragment.AttributePrinter();
			    	
			    	//start select activity
			    	Intent intent=new Intent();
					intent.setClass(LimsJoincondActivity.this, SelectFromListActivity.class);
					intent.putExtra("data", d);
					System.err.println("--- "+code);
					startActivityForResult(intent, code);
				}
			});
		}
		
	}
	

	
}
