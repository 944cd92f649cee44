/*
 * Renders document objects: a localized document label as the type, and the document's title as
 * the description; open does nothing.
 */
package org.pelretra.labnote.android.gift.viewer;

import android.content.Context;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectDocument;

public class GiftObjectViewerDocument implements GiftObjectViewer {

	@Override
	public String getType(Context act, GiftObject go) {
		return act.getResources().getText(R.string.gift_document).toString();
	}
	@Override
	public void open(Client client, GiftObject go) {
	}
	@Override
	public String getDesc(GiftObject go) {
		// Safe only because the registry maps GiftObjectDocument to this viewer.
		GiftObjectDocument gob = (GiftObjectDocument)go;
		return gob.getTitle();
	}

}
