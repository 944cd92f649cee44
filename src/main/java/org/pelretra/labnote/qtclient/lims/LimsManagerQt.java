package org.pelretra.labnote.qtclient.lims;

import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableManagerOverlay;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

/**
 * Table manager for one document window: the client's shared base manager plus this window's
 * document.
 */
public class LimsManagerQt extends LimsTableManagerOverlay
	{

	public LimsManagerQt(DocumentWindow w)
		{
		super(LimsTableManagerBase.getBaseInstance(w.getClient()));
		
		//Overlay the document of this window on top of the base manager
		LabstoryDocument doc=w.getDocument();
		// Keyed by document ID, so this window's copy of the document is seen before the base
		// manager's.
		overlay.put(doc.info.documentID, doc);
		}

	}
