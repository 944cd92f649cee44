/*
 * Shows a script section as an editable code field with an output area, and runs the script
 * through the application's R interface. setDocumentObject loads the script text, and
 * saveContentToObject writes edits back and reports a change through the callback. Context menu
 * and activity events are passed on to the script toolbar, which touching the editor opens.
 * evaluateScript streams interpreter output into the output view one character at a time. It then
 * sizes each image object the script added and inserts it after the last object of the document.
 */
package org.pelretra.labnote.android.docsection.script;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.LinkedList;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.image.AndroidGraphicsBuilder;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.script.LabstoryRinterface;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

@SuppressLint("ViewConstructor")
public class DocSectionScript extends DocSection {

	private TextView outp;
	public EditText view;
	private DocumentObjectScript ob;
	public LabstoryDocument doc;

	public DocSectionScript(DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_script);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View totalview = inflater.inflate(R.layout.docsection_script, null);
		view = (EditText) totalview.findViewById(R.id.docsectionScriptcode);

		// Touching the editor opens the script toolbar; returning false leaves the event
		// unconsumed, so the EditText still handles focus and cursor placement itself.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openToolbar(EditScriptToolbar.class);
				return false;
			}
		});

		outp = (TextView) totalview.findViewById(R.id.docsectionScriptOutput);
		addSectionView(totalview);
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		this.doc = doc;
		this.ob = (DocumentObjectScript) uob;
		view.setText(ob.script);
	}

	@Override
	public void saveContentToObject() {
		// Save script, if it has been edited
		String s = view.getText().toString();
		// Only a changed text marks the document as edited; the assignment below runs either way,
		// so an unchanged script is simply rewritten with equal content.
		if (!s.equals(ob.script)) {
			cb.editedDocument();
		}
		ob.script = s;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All events are received here and dispatched to the toolbar
		getToolbar().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getToolbar().onCreateContextMenu(menu, v, menuInfo, getMenuInflater());
	}
	
	/**
	 * Goes through openToolbar so that the toolbar for this section is opened if needed, and casts
	 * the result to the script toolbar type.
	 */
	public EditScriptToolbar getToolbar() {
		return (EditScriptToolbar) openToolbar(EditScriptToolbar.class);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return getToolbar().onContextItemSelected(item);
	}
	
	public void evaluateScript() {
		LabstoryRinterface r = getApp().postload.r;
		// Collects the objects the script adds through the feedback callback while exec runs; they
		// are processed only after exec returns.
		final LinkedList<DocumentObject> dirty = new LinkedList<DocumentObject>();
		r.init(new LabstoryRFeedback() {
			@Override
			public LabstoryDocument getDocument() {
				return doc;
			}

			@Override
			public void added(DocumentObject ob) {
				dirty.add(ob);
			}
		});

			// Each byte the interpreter prints becomes one character appended to the output view.
			r.setOS(new PrintStream(new OutputStream() {

				@Override
				public void write(int oneByte) throws IOException {
					addText((char) oneByte);
				}
			}));

		// Resets the output view before running, so output from an earlier run is replaced rather
		// than appended to.
		outp.setText("Output: \n");
		r.exec(view.getText().toString());
		for (DocumentObject d : dirty) {
			// Only images are fitted and inserted; any other added object type is left as it is
			// here. Each image is inserted at the current object count, so in a document with 5
			// objects it goes in at index 5, after the last one.
			if (d instanceof DocumentObjectImage) {
				DocumentObjectImage img = (DocumentObjectImage) d;

				AndroidGraphicsBuilder builder = new AndroidGraphicsBuilder(this);
				builder.document=doc;
				builder.imageObject=img;
				builder.fitBoundingbox();
				
				cb.insertObjectAt(img, doc.getObjectCount());
			}
		}
	}

	private void addText(char c) {
		outp.append("" + c);
	}

}
