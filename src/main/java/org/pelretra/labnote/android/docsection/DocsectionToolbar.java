package org.pelretra.labnote.android.docsection;

import android.content.Intent;

/**
 * A toolbar shown above the document for the section being edited. Implementations are Views
 * with a public constructor taking the Activity; the editor keeps one of each class.
 */
public interface DocsectionToolbar {
	/**
	 * The editor keeps one toolbar of each class, which is pointed at whichever section is being
	 * edited.
	 */
	void setDocSection(DocSection section);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
