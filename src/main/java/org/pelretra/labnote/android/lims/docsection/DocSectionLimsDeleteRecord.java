/*
 * Shows a read-only document section that lists the LIMS record references held by a
 * delete-records document object. setDocumentObject stores the object and fills one text label
 * from its references. Nothing is written back to the object, and the activity-result and
 * context-menu hooks do nothing. The label is created in the constructor, so it exists before
 * setDocumentObject writes into it.
 */
package org.pelretra.labnote.android.lims.docsection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;

@SuppressLint("ViewConstructor")
public class DocSectionLimsDeleteRecord extends DocSection {

	private DocumentObjectLimsDeleteRecords ob;
	private TextView labelFilename;
	
	public DocSectionLimsDeleteRecord(Context context, AttributeSet as) {
		// The inflation constructor passes a null callback and ignores the attributes.
		this(null, context);
	}
	
	public DocSectionLimsDeleteRecord(DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_lims_deleterecord);
		
		// bLayout is added below the label but receives no children.
		labelFilename = new TextView(context);		
		LinearLayout bLayout = new LinearLayout(context);
		bLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(labelFilename);
		layout.addView(bLayout);

		this.addSectionView(layout);
	}
	
	
	private void setText() {
		StringBuilder sb = new StringBuilder();
		// Each reference is followed by a comma, so references a and b give "a,b," with a trailing
		// comma, and an empty list gives an empty label.
		for(LimsRecordReference ref : ob.getRecords()) {
			sb.append(ref.toString());
			sb.append(",");
		}
		labelFilename.setText(sb.toString());
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		// The cast throws ClassCastException if the section is given a different kind of object.
		this.ob = (DocumentObjectLimsDeleteRecords)uob;
		setText();
	}


	@Override
	public void saveContentToObject() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	
}
