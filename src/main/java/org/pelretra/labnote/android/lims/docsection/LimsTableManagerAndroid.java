package org.pelretra.labnote.android.lims.docsection;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableManagerOverlay;

/**
 * LIMS TABLE MANAGER ANDROID
 * 
 * An overlay runs over the base class with added entries from the currently open documents
 * 
 * 
 */
public class LimsTableManagerAndroid extends LimsTableManagerOverlay{

	public LimsTableManagerAndroid(LabnoteApplication app) {
		// Open documents are laid over the shared base instance; documents opened later are not
		// added to this manager.
		super(LimsTableManagerBase.getBaseInstance(app.client));
		//Add open documents to the table manager's index
		for(LabstoryDocument doc: app.getOpenDocuments()){
			// Keyed by document ID, so two open documents with the same ID leave only the last one
			// in the overlay.
			overlay.put(doc.info.documentID, doc);
		}
	}
}
