/*
 * Signs a document object with the current user's key, unlocked by a password typed into the form.
 * The document ID and an optional object index arrive as intent extras, or come from saved state
 * after recreation. onSaveInstanceState stores them again under the same keys. sign first checks
 * for a profile with a secret key and builds the list of objects that come before the signature.
 * It then asks the signature object to create the signature. On success it appends a new signature
 * object if needed, marks the document edited and closes the screen.
 */
package org.pelretra.labnote.android.docsection.signature;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.LinkedList;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * Editing screen for signing documents
 */
public class SignDocumentActivity extends Activity {

	private EditText tfPassword;
	private int openDocumentID;
	private Integer editObjectID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signdocument);

		tfPassword = (EditText) findViewById(R.id.tfSignDocPassword);
		EditText tfAuthor = (EditText) findViewById(R.id.tfSignDocProfile);
		// The author field only shows the current profile's ID and cannot be edited.
		tfAuthor.setEnabled(false);

		AuthorProfile ai = getClient().getCurrentUserProfile();
		if (ai != null) {
			tfAuthor.setText(ai.authorID.toString());
		}

		Button bSign = (Button) findViewById(R.id.bSignDocument);
		bSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sign();
			}
		});

		// From last instance
		if (savedInstanceState != null) {
			// OBID is optional; without it editObjectID stays null, and sign then creates a new
			// signature object.
			if (savedInstanceState.containsKey("OBID")) {
				editObjectID = savedInstanceState.getInt("OBID");
			}
			openDocumentID = savedInstanceState.getInt("DOCUMENTID");
			return;
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			openDocumentID = b.getInt("DOCUMENTID");
			if (b.containsKey("OBID"))
				editObjectID = b.getInt("OBID");
			return;
		}
		// Reached only when there is neither saved state nor intent extras.
		throw new RuntimeException("Expects a document in the intent");
	}

	private LabnoteApplication getApp() {
		return (LabnoteApplication) getApplication();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("DOCUMENTID", openDocumentID);
		if (editObjectID != null)
			outState.putInt("OBID", editObjectID);
	}

	public void sign() {
		AuthorProfile ai = getClient().getCurrentUserProfile();
		if (ai == null) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.err_no_profile_selected), Toast.LENGTH_LONG).show();
			return;
		}
		if (ai.key == null || !ai.key.hasSecretKey()) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.err_no_secret_key), Toast.LENGTH_LONG).show();
			return;
		}

		String pass = tfPassword.getText().toString();
		LabstoryDocument doc = getApp().getOpenDocument(openDocumentID);

		DocumentObjectSignature sigob;
		int indexOfObject;

		// An OBID means signing that existing object at its own index; otherwise a new object is
		// prepared for the position after the last object.
		if (editObjectID != null) {
			sigob = (DocumentObjectSignature) doc.getObjectByIndex(editObjectID);
			indexOfObject = editObjectID;
		} else {
			sigob = new DocumentObjectSignature();
			indexOfObject = doc.getObjectCount(); // new object is inserted at the end
		}

		// The signature covers every object before it. A signature at index 3 covers objects 0, 1
		// and 2, and a new one in a 4-object document covers 0 to 3.
		LinkedList<Integer> objectIDs = new LinkedList<Integer>();
		for (int i = 0; i < indexOfObject; i++) {
			objectIDs.add(i);
		}

		// A false result is reported as a wrong password; nothing is added and the document is not
		// marked as edited.
		if (sigob.createSignature(ai, doc, pass, objectIDs) == false) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.err_wrong_password), Toast.LENGTH_LONG).show();
			return;
		}

		// Added only after a successful signature, so a failed attempt never leaves an unsigned
		// signature object in the document.
		if (editObjectID == null)
			// If creating a new object
			doc.addObject(sigob);

		getApp().setEditedDocument(openDocumentID, true);

		finish();
	}

	private Client getClient() {
		return ((LabnoteApplication) this.getApplication()).client;
	}
}
