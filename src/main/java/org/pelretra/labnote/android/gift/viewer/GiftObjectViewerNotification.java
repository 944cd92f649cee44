/*
 * Renders notification objects with a localized notification label and the fixed text "..." as the
 * description; open does nothing.
 */
package org.pelretra.labnote.android.gift.viewer;

import android.content.Context;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

public class GiftObjectViewerNotification implements GiftObjectViewer {

	@Override
	public String getType(Context act, GiftObject go) {
		return act.getResources().getText(R.string.gift_notification).toString();
	}
	@Override
	public void open(Client client, GiftObject go) {
	}
	@Override
	public String getDesc(GiftObject go) {
		return "...";
	}

}
