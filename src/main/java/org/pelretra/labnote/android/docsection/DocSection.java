package org.pelretra.labnote.android.docsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.util.FramedLayoutWithButton;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * One section of the document editor, showing one document object, with its title bar beside it.
 * It reaches the editor (the activity) through its callback.
 */
@SuppressLint("ViewConstructor")
public abstract class DocSection extends FramedLayoutWithButton {

	/** What the document editor does for its sections. */
	public interface DocSectionCallback {
		/** Starts a subactivity; its result comes back to the section's onActivityResult. */
		void cbStartActivityForResult(DocSection section, Intent intent, int reqCode);

		Activity getActivity();

		DocsectionToolbar openToolbar(DocSection section, Class<? extends DocsectionToolbar> cl);

		void callbackRegisterForContextMenu(DocSection section, View view);

		void insertObjectAt(DocumentObject ob, int index);

		void editedDocument();
	}

	/** The editor; null where a section is made outside of one. */
	protected DocSectionCallback cb;

	public DocSection(DocSectionCallback cb, Context context, int title) {
		super(context, title, true);
		this.cb = cb;
	}

	public abstract void setDocumentObject(LabstoryDocument doc, DocumentObject ob);

	/** Writes what the views hold back into the object. */
	public abstract void saveContentToObject();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	public abstract boolean onContextItemSelected(MenuItem item);

	/**
	 * These forwarders need cb; where cb is null they throw NullPointerException.
	 */
	public void startActivityForResult(Intent intent, int reqCode) {
		cb.cbStartActivityForResult(this, intent, reqCode);
	}

	public DocsectionToolbar openToolbar(Class<? extends DocsectionToolbar> cl) {
		return cb.openToolbar(this, cl);
	}

	public MenuInflater getMenuInflater() {
		// A new inflater on each call, bound to this view's context.
		return new MenuInflater(getContext());
	}

	public void registerForContextMenu(View v) {
		cb.callbackRegisterForContextMenu(this, v);
	}

	public void editedDocument() {
		cb.editedDocument();
	}

	public LabnoteApplication getApp() {
		// Holds only while the application object is a LabnoteApplication.
		return (LabnoteApplication) getContext().getApplicationContext();
	}
}
