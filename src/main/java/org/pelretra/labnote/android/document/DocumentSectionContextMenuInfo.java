/*
 * Pairs a document section's index with the nested context menu info passed on for that section.
 */
package org.pelretra.labnote.android.document;

import android.view.ContextMenu;

public class DocumentSectionContextMenuInfo {
	public int sectionIndex;
	public ContextMenu.ContextMenuInfo sub;
	
	public DocumentSectionContextMenuInfo(int sectionIndex, ContextMenu.ContextMenuInfo sub) {
		this.sectionIndex=sectionIndex;
		this.sub=sub;
	}
}
