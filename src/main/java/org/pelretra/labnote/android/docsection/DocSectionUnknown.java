/*
 * Fallback section for document objects that have no editor: it shows a notice naming the object's
 * class and leaves the object as it was, so saving, subactivity results and context menus all do
 * nothing.
 */
package org.pelretra.labnote.android.docsection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * Section for content this editor cannot show: a notice; the object is kept unchanged.
 */
@SuppressLint("ViewConstructor")
public class DocSectionUnknown extends DocSection {
	private final TextView tvNotice;

	public DocSectionUnknown(DocSectionCallback cb, Context context) {
		super(cb, context, android.R.string.unknownName);
		tvNotice = new TextView(context);
		tvNotice.setText("Content not supported in this editor");
		addSectionView(tvNotice);
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject ob) {
		// getSimpleName gives the class name without its package, such as "DocumentObjectImage".
		tvNotice.setText("Content of type " + ob.getClass().getSimpleName() + " not supported in this editor");
	}

	@Override
	public void saveContentToObject() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false leaves the menu item unhandled, so other handlers may take it.
		return false;
	}
}
