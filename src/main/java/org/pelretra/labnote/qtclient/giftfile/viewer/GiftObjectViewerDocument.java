/*
 * Describes document gift objects with the fixed label "Document" and the document's title as
 * description; open has an empty body, and getDesc casts to GiftObjectDocument.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectDocument;

public class GiftObjectViewerDocument implements GiftObjectViewer
	{

	public String getType(GiftObject go)
		{
		return "Document";
		}

	public void open(Client client, GiftObject go)
		{
		}

	public String getDesc(GiftObject go)
		{
		GiftObjectDocument gob=(GiftObjectDocument)go;
		return gob.getTitle();
		}

	}
