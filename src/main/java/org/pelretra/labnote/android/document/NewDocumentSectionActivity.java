/*
 * Builds a vertical column of buttons, one per creatable section type from DocSectionRegistry.
 * Tapping a button returns RESULT_OK with that type's name in the "TYPE" extra and closes the
 * activity. Leaving with Back sets no result, so the caller gets the default RESULT_CANCELED.
 */
package org.pelretra.labnote.android.document;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.pelretra.labnote.android.docsection.DocSectionRegistry;
import org.pelretra.labnote.android.docsection.DocSectionType;

/**
 * Lets the user choose the kind of content to add to a document; returns its name under "TYPE".
 */
public class NewDocumentSectionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// type is final so that the anonymous listener below can capture the type that belongs to
		// its own button.
		for (final DocSectionType type : DocSectionRegistry.getCreatableTypes()) {
			Button b = new Button(this);
			b.setText(type.name);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("TYPE", type.name));
					finish();
				}
			});
			layout.addView(b);
		}
		setContentView(layout);
	}
}
