/*
 * Renders author objects: a localized author label as the type, and the profile's authorID text as
 * the description; open does nothing.
 */
package org.pelretra.labnote.android.gift.viewer;

import android.content.Context;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;

public class GiftObjectViewerAuthor implements GiftObjectViewer {

	@Override
	public String getType(Context act, GiftObject go) {
		return act.getResources().getText(R.string.gift_author).toString();
	}
	@Override
	public void open(Client client, GiftObject go) {
	}
	@Override
	public String getDesc(GiftObject go) {
		// The cast holds because the registry only sends GiftObjectAuthor instances to this
		// viewer.
		GiftObjectAuthor gof = (GiftObjectAuthor)go;
		return gof.p.authorID.toString();
	}

}
