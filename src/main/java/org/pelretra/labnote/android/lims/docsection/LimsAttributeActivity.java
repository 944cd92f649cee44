/*
 * Lets the user create or edit one attribute declaration: id, long name, description, type, null
 * permission, barcode flag and an optional default value. Its state lives in one
 * LimsAttributeActivityData, taken from the saved instance state after recreation, else from the
 * launching intent, else a fresh default. storeInData copies the widgets into that object and
 * updateFromData copies it back. OK stores, validates and returns it with RESULT_OK, and
 * onSaveInstanceState stores it before saving it. The default value editor is a
 * LimsValueEditorView that is replaced when another type is picked.
 */
package org.pelretra.labnote.android.lims.docsection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.LinkedList;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.common.LimsValueEditorView;
import org.pelretra.labnote.android.lims.common.LimsValueEditorViewCallback;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class LimsAttributeActivity extends SherlockFragmentActivity {
	private EditText tfID;
	private EditText tfLongname;
	private EditText tfDesc;
	private CheckBox cbAllowNull;
	private CheckBox cbHasDefault;
	private CheckBox cbBarcode;
	private LimsValueEditorView editor;
	
	private LimsAttributeActivityData data = new LimsAttributeActivityData();

	/**
	 * The spinner labels are built in the same order as this list, so a spinner position indexes
	 * directly into it.
	 */
	private LinkedList<LimsAttributeType> typeArray = new LinkedList<LimsAttributeType>(LimsAttributeType.getAvailableTypes());
	
	/**
	 * The callbacks do nothing; the default value is instead read from the editor with getValue
	 * when storeInData runs.
	 */
	private LimsValueEditorViewCallback callbackDefaultValue = new LimsValueEditorViewCallback() {
		@Override
		public void editedDocument(LimsAttributeValue value) { }
		@Override
		public void runIntent(Intent intent) { }
		@Override
		public Intent createIntent(Class<?> cl) { return new Intent(); }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lims_view_attrdecl);

		Button bOK = (Button)findViewById(R.id.bLimsAttrOk);
		
		tfID = (EditText)findViewById(R.id.tfLimsAttrID);
		tfLongname = (EditText)findViewById(R.id.tfLimsAttrLongname);
		tfDesc = (EditText)findViewById(R.id.tfLimsAttrDescription);
		cbAllowNull = (CheckBox)findViewById(R.id.cbLimsAttrAllownull);
		cbHasDefault = (CheckBox)findViewById(R.id.cbLimsAttrHasDefault);
		cbBarcode = (CheckBox)findViewById(R.id.cbLimsAttrIsBarcode);
		Spinner spType = (Spinner)findViewById(R.id.spLimsAttrType);
		final LinearLayout llDefValue = (LinearLayout)findViewById(R.id.llLimsAttrDefaultValue);
		
		// Saved state wins over the intent so edits made before recreation are kept; with neither,
		// the default data is used, giving an empty id and the text type.
		if(savedInstanceState != null)
			data = (LimsAttributeActivityData)savedInstanceState.getSerializable("data");
		else {
			Bundle extras = getIntent().getExtras(); 
			if(extras != null)
				data = (LimsAttributeActivityData)extras.getSerializable("data");
		}

		bOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// storeInData runs before the check, so the check sees the current field text; if
				// either name is empty the activity stays open and nothing is returned.
				storeInData();
				// Only accept when both the short and the long name are given
				if(data.id.getShortName().length() != 0 &&
						data.attr.longName.length() != 0) {
					i.putExtra("data", data);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});

		String[] typeNames = new String[typeArray.size()];
		for(int i=0; i<typeArray.size(); ++i) {
			LimsAttributeType t = typeArray.get(i);
			String name;
			// Unknown types are still listed, labelled with their type name, so the label array
			// keeps the same length and order as typeArray.
			if(t instanceof LimsAttributeTypeText)
				name = "Text";
			else if(t instanceof LimsAttributeTypeTime)
				name = "Time";
			else if(t instanceof LimsAttributeTypeDecimal)
				name = "Decimal";
			else if(t instanceof LimsAttributeTypeInteger)
				name = "Integer";
			else if(t instanceof LimsAttributeTypeBoolean)
				name = "Boolean";
			else if(t instanceof LimsAttributeTypeMapcoord)
				name = "Map coordinate";
			else
				name = "Unrecognized: " + t.getTypeName();
			typeNames[i] = name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, typeNames);
		spType.setAdapter(adapter);
		// indexOf compares with equals; if the stored type is not in the list, the spinner keeps
		// its first entry.
		int typeIndex = typeArray.indexOf(data.attr.type);
		if(typeIndex != -1)
			spType.setSelection(typeIndex);
		// attrDecl only tells the editor which type to edit; the declaration in data.attr is
		// updated separately in storeInData.
		final LimsAttributeDeclaration attrDecl = new LimsAttributeDeclaration();
		attrDecl.type = data.attr.type;
		editor = new LimsValueEditorView(this, attrDecl, data.attr.defaultValue, callbackDefaultValue, true);
		llDefValue.addView(editor);
		// The default value editor is rebuilt whenever a different type is chosen, so its value
		// always matches the selected type.
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LimsAttributeType t = typeArray.get(position);
				// When the spinner reports the type already in use, e.g. its first selection after
				// layout, returning here keeps the editor and the loaded default value. Only a
				// real type change builds a new editor, which starts with no value.
				if(t.equals(attrDecl.type))
					return;
				attrDecl.type = t;
				llDefValue.removeView(editor);
				editor = new LimsValueEditorView(LimsAttributeActivity.this, attrDecl, null, callbackDefaultValue, true);
				llDefValue.addView(editor);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		updateFromData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Widgets are copied into data first so text typed but not yet confirmed survives
		// recreation.
		storeInData();
		outState.putSerializable("data", data);
	}
	
	private void storeInData() {
		data.id = new LimsAttributeID(tfID.getText().toString());
		data.attr.longName = tfLongname.getText().toString();
		data.attr.description = tfDesc.getText().toString();
		data.attr.type = typeArray.get(((Spinner) findViewById(R.id.spLimsAttrType)).getSelectedItemPosition());
		data.attr.allowNull = cbAllowNull.isChecked();
		// With the default box cleared the default is stored as null, whatever the editor holds;
		// updateFromData reads null back as the box unchecked.
		if(cbHasDefault.isChecked())
			data.attr.defaultValue = editor.getValue();
		else
			data.attr.defaultValue = null;
		data.attr.isBarcode = cbBarcode.isChecked();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void updateFromData() {
		// The spinner and the default value editor are set in onCreate, so only the text fields
		// and check boxes are filled here.
		cbAllowNull.setChecked(this.data.attr.allowNull);
		cbHasDefault.setChecked(this.data.attr.defaultValue != null);
		cbBarcode.setChecked(this.data.attr.isBarcode);
		tfID.setText(this.data.id.toString());
		tfLongname.setText(this.data.attr.longName);
		tfDesc.setText(this.data.attr.description);
	}
}
