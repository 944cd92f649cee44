/*
 * Shows a text document object in an editable view inside a document section and sends editing
 * actions to a text toolbar. The constructor inflates the section layout, takes its
 * EditTextObjectView and opens the toolbar whenever that view is touched. setDocumentObject passes
 * both the document and the object on to the view. Activity results and context-menu events are
 * all forwarded to the toolbar that getToolbar returns.
 */
package org.pelretra.labnote.android.docsection.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

@SuppressLint("ViewConstructor")
public class DocSectionText extends DocSection {

	public LabstoryDocument doc;
	private DocumentObjectText ob;
	public EditTextObjectView view;

	public DocSectionText(DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_text);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View totalview = inflater.inflate(R.layout.docsection_text, null);

		// Set section view
		view = (EditTextObjectView) totalview.findViewById(R.id.docsectionTextText);

		// Set on touch listener
		view.addOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openToolbar(EditTextToolbar.class);
				// Returns false so the touch is not reported as consumed.
				return false;
			}
		});

		addSectionView(totalview);
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		this.doc = doc;
		// The cast throws ClassCastException if the object is not a DocumentObjectText.
		ob = (DocumentObjectText) uob;

		view.setDocumentObject(doc, ob);
	}

	@Override
	public void saveContentToObject() {
		// The callback marks the document edited only when the view returns true.
		if (view.saveContentToObject()) {
			cb.editedDocument();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getToolbar().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getToolbar().onCreateContextMenu(menu, v, menuInfo, getMenuInflater());
	}
	
	public EditTextToolbar getToolbar() {
		// Each call goes through openToolbar and casts its result to EditTextToolbar.
		return (EditTextToolbar) openToolbar(EditTextToolbar.class);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return getToolbar().onContextItemSelected(item);
	}
}
