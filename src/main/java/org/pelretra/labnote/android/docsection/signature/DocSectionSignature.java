/*
 * Shows a signature section as a single horizontal row. setDocumentObject stores the document and
 * signature object and then calls updateLabel. While the object is unsigned, the row holds a Sign
 * button; once it is signed, it shows the author and the signing time. Signing itself happens in
 * SignDocumentActivity, which receives the open document's ID and the object's position in the
 * document. That activity writes the signature into the document object.
 */
package org.pelretra.labnote.android.docsection.signature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

@SuppressLint("ViewConstructor")
public class DocSectionSignature extends DocSection {

	private DocumentObjectSignature ob;
	private LabstoryDocument doc;
	private LinearLayout totLayout;

	public DocSectionSignature(DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_signature);
		totLayout = new LinearLayout(context);
		totLayout.setOrientation(LinearLayout.HORIZONTAL);
		addSectionView(totLayout);
	}

	private void updateLabel() {
		// Cleared first so that repeated calls replace the row content instead of adding another
		// button or label.
		totLayout.removeAllViews();
		// A null signature is treated as unsigned.
		if (ob.signature == null) {
			final Activity act = (Activity) this.getContext();

			Button bSign = new Button(getContext());
			bSign.setText(getResources().getString(R.string.sign));
			totLayout.addView(bSign);

			bSign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LabnoteApplication app = (LabnoteApplication) act.getApplication();
					Intent intent = new Intent();
					intent.setClass(getContext(), SignDocumentActivity.class);
					intent.putExtra("DOCUMENTID",app.getOpenDocumentID(doc));
					// OBID is the object's position in the document list; SignDocumentActivity
					// uses it to sign this existing object in place rather than appending a new
					// one.
					intent.putExtra("OBID", doc.getObjects().indexOf(ob));
					((Activity) getContext()).startActivityForResult(intent, 2);
				}
			});

		} else {
			String date = AUtil.formatDateTime(getContext(), ob.getTimestamp());
			TextView labelSignature = new TextView(getContext());
			// Two lines: the author on the first and the formatted timestamp on the second.
			labelSignature.setMaxLines(2);
			labelSignature.setText(ob.getAuthor() + "\n" + date);
			totLayout.addView(labelSignature);
		}
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		this.doc = doc;
		this.ob = (DocumentObjectSignature) uob;
		updateLabel();
	}

	/**
	 * The section holds no editable content; the signature is written into the object by
	 * SignDocumentActivity.
	 */
	@Override
	public void saveContentToObject() {
		// Nothing to do
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
}
