/*
 * Edits the settings of a LIMS view (its tables, join keys, join flags, hit limit, QR record
 * filter and filter rules) and pushes every change to the hosting LimsViewActivity. All state
 * lives in viewSettings. UI handlers and activity results mutate it and then call
 * updateFromSettings, which rebuilds every list row from that state, or updateSearch, which only
 * refreshes the QR filter and hands viewSettings to the activity. Child pickers are started with
 * startActivityForResult. Each filter rule's position in viewSettings.rules travels out as
 * callerExtra and comes back, so onActivityResult can find the rule it must edit.
 */
package org.pelretra.labnote.android.lims.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivity;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivityData;
import org.pelretra.labnote.android.lims.common.LimsSelectFromListAttributeData;
import org.pelretra.labnote.android.lims.common.LimsValueEditorView;
import org.pelretra.labnote.android.lims.common.LimsValueEditorViewCallback;
import org.pelretra.labnote.android.lims.common.LimsViewSelectTablesActivity;
import org.pelretra.labnote.android.lims.common.LimsViewSelectTablesActivityData;
import org.pelretra.labnote.android.lims.overview.LimsSourceForeignKeyHeaderView;
import org.pelretra.labnote.android.lims.overview.LimsTableHeaderView;
import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivityData;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListPrinter;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsSingleQueryRule;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class LimsViewSettingsFragment extends SherlockFragment {

	/**
	 * Single source of truth for the screen: the view (tables, keys, join flags, name), the filter
	 * rules, maxhits and the parsed QR search; the widgets are only redrawn from it.
	 */
	public LimsViewActivityData viewSettings = new LimsViewActivityData();
	private EditText tfMaxHits;
	private TextView tfSearchQR;

	public LimsViewSettingsFragment() {
		super();
	}

	/**
	 * Requires the fragment to be attached, since it reaches the shared Client through the hosting
	 * activity's LabnoteApplication.
	 */
	private Client getClient() {
		return ((LabnoteApplication) getActivity().getApplication()).client;
	}

	private View rootView;
	/**
	 * Request codes tell onActivityResult which picker is answering; each value must stay distinct
	 * from the others.
	 */
	private static final int REQUEST_ADDTABLE = 666;
	private static final int REQUEST_ADDJOIN = 777;
	private static final int REQUEST_SETATTRIBUTEID = 888;
	private static final int REQUEST_SETATTRIBUTEOP = 889;
	private static final int REQUEST_SETSEARCHDATE = 890;
	private static final int REQUEST_SCANQR = 891;
	private CheckBox cbImplicitJoin;
	private CheckBox cbOuterJoin;
	/**
	 * Assigned in onCreateView and read later by the attribute picker in SearchRowView to resolve
	 * table declarations.
	 */
	LimsTableManager mgr;
	private TableLayout layoutSearchTable;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Widgets are looked up and wired before the final updateFromSettings call, because that
		// call writes to the checkboxes and text fields and would fail on unassigned references.
		mgr = LimsTableManagerBase.getBaseInstance(getClient());
		rootView = inflater.inflate(R.layout.lims_view_settings, container, false);
		layoutSearchTable = (TableLayout) rootView.findViewById(R.id.tableLayoutLimsViewSettingsFilterList);

		tfMaxHits = (EditText) rootView.findViewById(R.id.tfLimsViewSettingsNumHits);
		// Runs on any editor action in the hit-count field. Returning false leaves the default
		// action handling to continue, for example closing the keyboard.
		tfMaxHits.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				try {
					viewSettings.maxhits = Integer.parseInt(tfMaxHits.getText().toString());
					updateSearch();
				} catch (NumberFormatException e) {
					// Keep the previous value when the field is empty or not a number
				}
				return false;
			}
		});
		
		tfSearchQR = (TextView) rootView.findViewById(R.id.tfLimsViewSettingsSearchQR);
		Button bSearchQR = (Button) rootView.findViewById(R.id.bLimsViewSettingsSearchQR);
		bSearchQR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is handed an empty TypeActivityData, and the scanned text returns in
				// that same extra under TypeActivityData.intentName.
				TypeActivityData setting = new TypeActivityData();
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra(TypeActivityData.intentName, setting);
				startActivityForResult(intent, REQUEST_SCANQR);
				
			}
		});

		Button bAddTables = (Button) rootView.findViewById(R.id.bLimsViewSettingsAddTable);
		bAddTables.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LimsViewSelectTablesActivity.class);
				startActivityForResult(intent, REQUEST_ADDTABLE);
			}

		});

		Button bAddJoincond = (Button) rootView.findViewById(R.id.bLimsViewSettingsAddJoin);
		bAddJoincond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				LimsJoincondActivityData joinData = new LimsJoincondActivityData();
				// A TreeSet keeps the candidate tables sorted and drops duplicates before they go
				// to the join-condition picker.
				joinData.availableTables = new TreeSet<LimsTableReference>();
				joinData.availableTables.addAll(viewSettings.view.tables);

				Intent intent = new Intent();
				intent.putExtra("data", joinData);
				intent.setClass(getActivity(), LimsJoincondActivity.class);
				startActivityForResult(intent, REQUEST_ADDJOIN);
			}

		});

		Button bSaveView = (Button) rootView.findViewById(R.id.bLimsViewSettingsSaveView);
		bSaveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saveView();
			}

		});

		Button bAddSearchRule = (Button) rootView.findViewById(R.id.bLimsViewSettingsAddFilter);
		bAddSearchRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// New rules start with no attribute, an empty text value and operation code 0, so
				// their row shows an empty attribute button and a text editor until an attribute
				// is picked.
				viewSettings.rules.add(new LimsSingleQueryRule(null, new LimsAttributeValueText(""), 0));
				updateFromSettings();
			}

		});
		
		cbImplicitJoin = (CheckBox) rootView.findViewById(R.id.cbLimsViewSettingsImplicitJoin);
		cbOuterJoin = (CheckBox) rootView.findViewById(R.id.cbLimsViewSettingsLeftOuterJoin);
		// Seeds the checkboxes from the current view; the click handlers below then copy each new
		// checked state back into the view and re-run the search.
		cbImplicitJoin.setChecked(viewSettings.view.implicitForeignKeys);
		cbOuterJoin.setChecked(viewSettings.view.outerJoin);
		cbImplicitJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				viewSettings.view.implicitForeignKeys = cbImplicitJoin.isChecked();
				updateSearch();
			}

		});
		cbOuterJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				viewSettings.view.outerJoin = cbOuterJoin.isChecked();
				updateSearch();
			}

		});

		updateFromSettings();

		return rootView;
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Asks for a name, prefilled with the view's current name, and stores the view as a favourite
	 * in the current user's profile.
	 */
	private void saveView() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.lims_save_view);
		alert.setMessage(R.string.nameColon);
		final EditText input = new EditText(getActivity());
		input.setText(viewSettings.view.name);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int whichButton) {
				String value = input.getText().toString();
				// An empty name leaves the view and profile untouched; the dialog still closes.
				if (!value.equals("")) {
					try {
						// The name is written into the live view first, so the entry added to the
						// profile carries it and later saves start from the new name.
						viewSettings.view.name = value;
						Client client=getClient();
						AuthorProfile profile = client.getCurrentUserProfile();
						profile.addFavourite(new LimsView(viewSettings.view));
						client.storeProfile(profile);
					} catch (IOException e) {
						// A failed profile store is only printed; the name change on the view is
						// kept even though nothing was saved.
						e.printStackTrace();
					}
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		alert.show();
	}

	/**
	 * Discards and recreates every table, key and rule widget from viewSettings, then re-runs the
	 * search. Callers can mutate the model freely and call this once to bring the screen back in
	 * line with it.
	 */
	public void updateFromSettings() {
		cbImplicitJoin.setChecked(viewSettings.view.implicitForeignKeys);
		cbOuterJoin.setChecked(viewSettings.view.outerJoin);
		
		tfMaxHits.setText(""+viewSettings.maxhits);
		
		LinearLayout layoutTables = (LinearLayout) rootView.findViewById(R.id.linearLayoutLimsViewSettingsTableList);
		layoutTables.removeAllViews();
		for (LimsTableReference id : viewSettings.view.tables) {
			LimsTableHeaderView tableHeader = new LimsTableHeaderView(getActivity());
			tableHeader.setInfo(id, null);
			layoutTables.addView(tableHeader);
			// Registration lets a long press on a table or key header open the delete menu handled
			// in onContextItemSelected.
			registerForContextMenu(tableHeader);
		}
		for (LimsForeignKeyWithSource id : viewSettings.view.keys) {
			LimsSourceForeignKeyHeaderView joinHeader = new LimsSourceForeignKeyHeaderView(getActivity());
			joinHeader.setInfo(id);
			layoutTables.addView(joinHeader);
			registerForContextMenu(joinHeader);
		}

		layoutSearchTable.removeAllViews();
		for (LimsSingleQueryRule rule : viewSettings.rules) {
			LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsText.setMargins(0, 0, 0, 0);
			layoutParamsText.weight=1;
			// Each call builds a fresh SearchRowView bound to the rule object itself, so old rows
			// hold no state that later calls depend on.
			SearchRowView view=new SearchRowView(rule);
			layoutSearchTable.addView(view.row, layoutParamsText);
		}

		updateSearch();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Tables and join keys share one context menu; the header type is told apart again in
		// onContextItemSelected through the menu info class.
		if (v instanceof LimsTableHeaderView) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.context_limsviewsettingstablelist, menu);
		} else if (v instanceof LimsSourceForeignKeyHeaderView) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.context_limsviewsettingstablelist, menu);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The menu info attached by the header identifies which table or key to delete. Other
		// infos fall through to the superclass, which decides the return value.
		if (item.getMenuInfo() instanceof LimsTableHeaderView.ContextMenuInfoNotification) {
			LimsTableHeaderView.ContextMenuInfoNotification info = (LimsTableHeaderView.ContextMenuInfoNotification) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.menuLimsViewSettingsTableDelete:
				viewSettings.view.tables.remove(info.tableRef);
				updateFromSettings();

			}
		} else if (item.getMenuInfo() instanceof LimsSourceForeignKeyHeaderView.ContextMenuInfoNotification) {
			LimsSourceForeignKeyHeaderView.ContextMenuInfoNotification info = (LimsSourceForeignKeyHeaderView.ContextMenuInfoNotification) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.menuLimsViewSettingsTableDelete:
				viewSettings.view.keys.remove(info.ai);
				updateFromSettings();

			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results are dispatched by request code. The RESULT_OK checks mean a cancelled picker
		// changes nothing.
		if (requestCode == REQUEST_ADDTABLE) {
			if (resultCode == Activity.RESULT_OK) {
				LimsViewSelectTablesActivityData tablesData = (LimsViewSelectTablesActivityData) data.getExtras()
						.getSerializable("data");
				viewSettings.view.tables.addAll(tablesData.selected);
				updateFromSettings();
			}
		} else if (requestCode == REQUEST_ADDJOIN) {
			if (resultCode == Activity.RESULT_OK) {
				LimsJoincondActivityData joinData = (LimsJoincondActivityData) data.getExtras().getSerializable("data");
				viewSettings.view.keys.add(joinData.toForeignKeyWithsource());
				updateFromSettings();
			}
		} else if (requestCode == REQUEST_SETATTRIBUTEID) {
			if (resultCode == Activity.RESULT_OK) {
				SelectFromListActivityData<LimsSelectFromListAttributeData> selectData = (SelectFromListActivityData<LimsSelectFromListAttributeData>) data
						.getExtras().getSerializable("data");
				// callerExtra holds the rule's position captured when the picker was opened. Only
				// the first selected attribute is used.
				int index = (Integer) selectData.callerExtra;
				LimsSelectFromListAttributeData attrData = selectData.selected.iterator().next();
				LimsSingleQueryRule rule = viewSettings.rules.get(index);
				rule.attrRef = attrData.ref;
				// A rule's value is replaced only when it exists and its type no longer matches
				// the new attribute's type. Time attributes get the current time, other types a
				// fresh value from the type itself, and a null value stays null.
				if ((rule.value != null)&&(!rule.value.getType().equals(attrData.decl.type))) {
					if (attrData.decl.type instanceof LimsAttributeTypeTime) {
						rule.value = new LimsAttributeValueTime(System.currentTimeMillis());
					} else {
						rule.value = attrData.decl.type.createValue();
					}
				}
				updateFromSettings();
			}
		} else if (requestCode == REQUEST_SETATTRIBUTEOP) {
			if (resultCode == Activity.RESULT_OK) {
				SelectFromListActivityData<LimsSelectFromListAttributeData> selectData = (SelectFromListActivityData<LimsSelectFromListAttributeData>) data
						.getExtras().getSerializable("data");
				// The picker offered every operation name followed by the "remove" label. The
				// chosen name's position among mapOpName's values becomes the operation code, and
				// a name not found there (the remove entry) gives -1, which deletes the rule.
				LinkedList<String> opnames = new LinkedList<String>(LimsSingleQueryRule.mapOpName.values());
				int op = opnames.indexOf(selectData.selected.iterator().next());
				int index = (Integer) selectData.callerExtra;
				if (op==-1){
					viewSettings.rules.remove(index);
				}else{
					viewSettings.rules.get(index).operation = op;
				}
				updateFromSettings(); 
			}
		} else if (requestCode == REQUEST_SETSEARCHDATE) {
			if (resultCode == Activity.RESULT_OK) {
				
				// Date editing was launched through SearchRowView.runIntent; the edited value and
				// the rule position come back in the returned TypeActivityData.
				TypeActivityData typeData = (TypeActivityData) data.getExtras().getSerializable(TypeActivityData.intentName);
				int index = (Integer) typeData.callerExtra;
				viewSettings.rules.get(index).value = typeData.typedata;
				updateFromSettings();
			}
		} else if (requestCode == REQUEST_SCANQR) {
			if (resultCode == Activity.RESULT_OK) {
				
				TypeActivityData typeData = (TypeActivityData) data.getExtras().getSerializable(TypeActivityData.intentName);
				// Handle successful scan
				LimsAttributeValueText scannedText = (LimsAttributeValueText) typeData.typedata;
				// The scanned text is copied into the QR field only when it parses as a record
				// reference. The following updateFromSettings then re-parses the field inside
				// updateSearch.
				RecordRefQR qr=RecordRefQR.parseRecRef(scannedText.getValue());
				if (qr!=null){
					tfSearchQR.setText(scannedText.getValue());
				}
				updateFromSettings();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Derives qrsearch from the QR field: an empty field clears the filter, and anything else is
	 * parsed with parseRecRef. It requires the host activity to be a LimsViewActivity and passes
	 * it the whole settings object.
	 */
	private void updateSearch() {
		LimsViewActivity act=(LimsViewActivity)getActivity();
		String text=tfSearchQR.getText().toString();
		if (text.equals("")) {
			viewSettings.qrsearch=null;
		} else {
			viewSettings.qrsearch=RecordRefQR.parseRecRef(text);
		}
		act.updateSearch(viewSettings);
	}

	/**
	 * Labels attributes in the picker, using the declared long name when present and otherwise the
	 * attribute reference's own text. It is Serializable because it travels inside the picker data
	 * put into the intent.
	 */
	public static class AttributePrinter implements SelectFromListPrinter<LimsSelectFromListAttributeData>,
	Serializable {
		@Override
		public String makeString(final LimsSelectFromListAttributeData t) {
			return t.decl.longName == null ? t.ref.getAttribute().toString() : t.decl.longName;
		}
	}
	/**
	 * One filter-rule row: attribute button, operation button and value editor. It also serves as
	 * the editor's callback, so value edits update the bound rule directly.
	 */
	private class SearchRowView implements LimsValueEditorViewCallback{
		/**
		 * Resolves the attribute declaration to choose the editor type. An unknown table or
		 * attribute falls back to a text attribute named by the attribute's short name, and a rule
		 * without an attribute gets an unnamed text attribute.
		 */
		public SearchRowView(final LimsSingleQueryRule rule) {
			
			this.rule=rule;
			LimsAttributeDeclaration attrDecl=null;
			if (rule.attrRef!=null){
				LimsTableManager mgr = LimsTableManagerBase.getBaseInstance(getClient());
				DocumentObjectLimsTableDeclaration tableDecl=mgr.getTableDeclaration(rule.attrRef.getTable());
				if (tableDecl!=null)
					attrDecl=tableDecl.getAttribute(rule.attrRef.getAttribute());
				if (attrDecl==null){
					attrDecl=new LimsAttributeDeclaration();
					attrDecl.longName=rule.attrRef.getAttribute().getShortName();
					attrDecl.type=LimsAttributeTypeText.getInstance();
				}
			}else {
				attrDecl=new LimsAttributeDeclaration();
				attrDecl.longName="";
				attrDecl.type=LimsAttributeTypeText.getInstance();
			}
			editor = new LimsValueEditorView(getActivity(), attrDecl, rule.value, this, false);
			bOp = new Button(getActivity());
			bOp.setText(LimsSingleQueryRule.mapOpName.get(rule.operation));
			bOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					SelectFromListActivityData<String> data = new SelectFromListActivityData<String>();
					data.available.addAll(LimsSingleQueryRule.mapOpName.values());
					data.available.add(getResources().getString(R.string.remove));
					// The rule's current list position is taken at click time, so it stays right
					// after other rules were removed and the rows rebuilt.
					data.callerExtra = viewSettings.rules.indexOf(rule);
	
					Intent intent = new Intent();
					intent.setClass(getActivity(), SelectFromListActivity.class);
					intent.putExtra("data", data);
					startActivityForResult(intent, REQUEST_SETATTRIBUTEOP);
				}
			});
			bAttribute = new Button(getActivity());
			if (rule.attrRef!=null){
				bAttribute.setText(""+rule.attrRef.getAttribute());
			}
			bAttribute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					SelectFromListActivityData<LimsSelectFromListAttributeData> data = new SelectFromListActivityData<LimsSelectFromListAttributeData>();
					data.callerExtra = viewSettings.rules.indexOf(rule);
	
					// Collects attributes from every table in the view, keyed by attribute ID. If
					// two tables share an ID, the later table's entry replaces the earlier one, so
					// only one of them is offered.
					TreeMap<LimsAttributeID, LimsSelectFromListAttributeData> map = new TreeMap<LimsAttributeID, LimsSelectFromListAttributeData>();
					for (LimsTableReference tableRef : viewSettings.view.tables) {
						DocumentObjectLimsTableDeclaration decl = mgr.getTableDeclaration(tableRef);
						if (decl == null) {
							// Tables whose declaration cannot be found are skipped and contribute
							// no attributes.
							System.err.println("Missing table when checking available attributes");
							continue;
						}
						for (LimsAttributeID attrID : decl.getAttributeList()) {
							LimsSelectFromListAttributeData attrData = new LimsSelectFromListAttributeData();
							attrData.ref = new LimsAttributeReference(tableRef, attrID);
							attrData.decl = decl.getAttribute(attrID);
							map.put(attrID, attrData);
						}
					}
					data.available.addAll(map.values());
					data.printer = new AttributePrinter();
	
					Intent intent = new Intent();
					intent.setClass(getActivity(), SelectFromListActivity.class);
					intent.putExtra("data", data);
					startActivityForResult(intent, REQUEST_SETATTRIBUTEID);
				}
			});
			
	
			
			LinearLayout.LayoutParams layoutParamsEditor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsEditor.setMargins(0, 0, 0, 0);
			layoutParamsEditor.weight=1;
			LinearLayout.LayoutParams layoutParamsMinimized = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsMinimized.setMargins(0, 0, 0, 0);
			layoutParamsMinimized.weight=0;
			// Child order sets the row's column order: attribute, operation, value.
			row=new TableRow(getActivity());
			row.addView(bAttribute);
			row.addView(bOp);
			row.addView(editor);
			
			
		}
		public LimsSingleQueryRule rule;
		public LimsValueEditorView editor;
		public Button bOp;
		public Button bAttribute;
		public TableRow row;
		
		@Override
		public void editedDocument(LimsAttributeValue value){
			// Stores the edited value in the model and re-runs the search without rebuilding rows,
			// so the editor keeps its state.
			rule.value=value;
			updateSearch();
		}
		@Override
		public Intent createIntent(Class<?> activityClass){return new Intent(getActivity(),activityClass);}
		@Override
		public void runIntent(Intent intent){
			// Tags the editor's intent with the rule's position and routes its result through
			// REQUEST_SETSEARCHDATE, so the returned value lands on the right rule.
			intent.putExtra(TypeActivityData.extraName,viewSettings.rules.indexOf(rule));
			startActivityForResult(intent, REQUEST_SETSEARCHDATE);
		}
	}

	
}
