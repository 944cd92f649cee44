/*
 * Renders favourite objects: FavouriteRegistry supplies the type name for the wrapped favourite f,
 * and f's toString gives the description; the Context is not used, and open does nothing.
 */
package org.pelretra.labnote.android.gift.viewer;

import android.content.Context;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;

public class GiftObjectViewerFavourite implements GiftObjectViewer {

	@Override
	public String getType(Context act, GiftObject go) {
		GiftObjectFavourite gof = (GiftObjectFavourite)go;
		String fr = FavouriteRegistry.getType(gof.f);
		return fr;
	}
	@Override
	public void open(Client client, GiftObject go) {
	}
	@Override
	public String getDesc(GiftObject go) {
		// The cast relies on the registry sending only GiftObjectFavourite here.
		GiftObjectFavourite gof = (GiftObjectFavourite)go;
		return gof.f.toString();
	}

}
