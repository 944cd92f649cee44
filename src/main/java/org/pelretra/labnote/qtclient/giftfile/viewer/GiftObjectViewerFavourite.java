/*
 * Describes favourite gift objects: the type label comes from FavouriteRegistry for the wrapped
 * favourite and the description is that favourite's toString, while opening does nothing. Both
 * getters cast, so only GiftObjectFavourite instances may be passed in.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;

public class GiftObjectViewerFavourite implements GiftObjectViewer

	{

	public String getType(GiftObject go)
		{
		GiftObjectFavourite gof=(GiftObjectFavourite)go;
		return FavouriteRegistry.getType(gof.f);
		}

	public void open(Client client, GiftObject go)
		{
		//do nothing
		}

	public String getDesc(GiftObject go)
		{
		GiftObjectFavourite gof=(GiftObjectFavourite)go;
		return gof.f.toString();
		}

	}
