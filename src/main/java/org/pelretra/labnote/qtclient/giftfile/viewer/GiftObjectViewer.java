/*
 * Contract for presenting one kind of gift object: a type label, a description, and an open action
 * that is given the client.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

public interface GiftObjectViewer {
	public abstract String getType(GiftObject go);
	public abstract String getDesc(GiftObject go);
	public abstract void open(Client client, GiftObject go);
}
