/*
 * Builds an editing form for one LIMS table record inside a titled frame: a two-column table with
 * a label and a value editor for each visible attribute, plus add-child and delete buttons unless
 * read-only. Labels and editor types come from the table declaration, or are synthesized when none
 * is found. Edits are written straight into the record's value table and then reported to the
 * caller's Callback, which also receives intent requests and button actions.
 */
package org.pelretra.labnote.android.lims.docsection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Collection;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.lims.common.LimsValueEditorView;
import org.pelretra.labnote.android.lims.common.LimsValueEditorViewCallback;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;

/**
 * LIMS RECORD ATTRIBUTE VIEW
 *
 *
 */
@SuppressLint("ViewConstructor")
public class LimsRecordView extends FramedLayout {

	/**
	 * runIntent receives the id of the attribute whose editor asked for the intent.
	 */
	public interface Callback{
		public void editDocument(LimsAttributeValue value);
		public Intent createIntent(Class<?> cl);
		public void runIntent(LimsAttributeID id, Intent intent);
		public void addChildRecord(LimsTableRecord rec);
		public void deleteRecord(LimsTableRecord rec);
	}





	public LimsRecordView(Context context,LimsTableManager limsManager,final LimsTableRecord rec,final Callback thiscb, Collection<LimsAttributeID> hiddenAttributes, boolean readOnly) {
		super(context);

		final DocumentObjectLimsTableDeclaration tableDecl;
		LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsText.setMargins(0,  0, 0, 0);
		layoutParamsText.weight = 1;
		// Frame settings inherited from FramedLayout, set before any children are added.
		titleSize=20;

		outerMargin=5;

		frameTitle=rec.instanceForTable.toString();

		// When insideEclipse is set, a boolean attribute is added to the record itself and no
		// declaration is looked up, so every row uses a synthesized declaration.
		if(LabnoteApplication.insideEclipse){
			rec.valueTable.put(new LimsAttributeID("foo"), new LimsAttributeValueBoolean(true));
		}
		if(LabnoteApplication.insideEclipse) tableDecl=null;
		else tableDecl = limsManager.getTableDeclaration(rec.instanceForTable);

		TableLayout tableLayout = new TableLayout(context);
		// Column 1 holds the value editors and takes the spare width; column 0 holds the labels.
		tableLayout.setColumnStretchable(1, true);
		// Rows follow the value table's key iteration order; hidden attributes get no row.
		for(final LimsAttributeID attributeID : rec.valueTable.keySet()){
			if(hiddenAttributes.contains(attributeID)) continue;
			LimsAttributeValue value = rec.valueTable.get(attributeID);
			LimsAttributeDeclaration attrDecl = null;

			if(tableDecl!=null) attrDecl= tableDecl.getAttribute(attributeID);

			// With no declaration for this attribute, the type comes from the value, or is text if
			// the value is null, and the label is the id's short name.
			if(attrDecl==null){
				attrDecl=new LimsAttributeDeclaration();
				if(value!=null) attrDecl.type = value.getType();

				else attrDecl.type = LimsAttributeTypeText.getInstance();
				attrDecl.longName=attributeID.getShortName();
			}
			TableRow tableRow = new TableRow(context);
			tableLayout.addView(tableRow);
			TextView tv = new TextView(context);
			tv.setText(attrDecl.longName);
			tv.setGravity(Gravity.BOTTOM);
			LimsValueEditorView valueView = new LimsValueEditorView(context, attrDecl , value, new LimsValueEditorViewCallback() {

				@Override
				public void editedDocument(LimsAttributeValue attrValue) {
					// The edit is stored in the record before notifying, so the callback sees the
					// updated record.
					rec.valueTable.put(attributeID, attrValue);
					thiscb.editDocument(attrValue);
				}

				@Override
				public Intent createIntent(Class<?> cl) {
					return thiscb.createIntent(cl);
				}

				@Override
				public void runIntent(Intent intent) {
					thiscb.runIntent(attributeID, intent);
				}
			},readOnly);

			tableRow.addView(tv);
			tableRow.addView(valueView);
		}

		this.addView(tableLayout,layoutParamsText);

		// Read-only mode omits both buttons, and readOnly is also passed to each editor.
		if(!readOnly){
			Button bAddRecord = new Button(context);
			bAddRecord.setText(R.string.lims_add_child_record);
			bAddRecord.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					thiscb.addChildRecord(rec);
				}
			});
			Button bDelete= new Button(context);
			bDelete.setText(R.string.delete);
			bDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					thiscb.deleteRecord(rec);
				}
			});

			LinearLayout blayout = new LinearLayout(context);
			blayout.setOrientation(HORIZONTAL);
			blayout.addView(bAddRecord);
			blayout.addView(bDelete);
			this.addView(blayout);
		}

		// Called only after all children have been added.
		this.updateLayoutParam();
	}
}
