/*
 * Fallback the registry returns for unregistered classes: the literal label "Unknown", an empty
 * description, and an open that does nothing.
 */
package org.pelretra.labnote.android.gift.viewer;

import android.content.Context;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

public class GiftObjectViewerUnknown implements GiftObjectViewer {

	@Override
	public String getType(Context act, GiftObject go) {
		return "Unknown";
	}
	@Override
	public void open(Client client, GiftObject go) {
	}
	@Override
	public String getDesc(GiftObject go) {
		return "";
	}

}
