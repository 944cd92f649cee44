/*
 * Fallback viewer that accepts any GiftObject without casting: it labels it "Unknown", gives an
 * empty description and does nothing on open.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;

public class GiftObjectViewerUnknown implements GiftObjectViewer

	{

	public String getType(GiftObject go)
		{
		return "Unknown";
		}

	public void open(Client client, GiftObject go)
		{
		//do nothing
		}

	public String getDesc(GiftObject go)
		{
		return "";
		}

	}
