package org.pelretra.labnote.android.gift.viewer;

import android.content.Context;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

/**
 * Display and open behaviour for one kind of gift object.
 */
public interface GiftObjectViewer {

	public String getType(Context act, GiftObject go); // for short display
	
	public void open(Client client, GiftObject go); // open the object
	
	public String getDesc(GiftObject go); // for short display
}
