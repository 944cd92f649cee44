/*
 * Describes author gift objects with the fixed label "Author" and the author ID as text; opening
 * one does nothing, and getDesc casts, so only GiftObjectAuthor may be passed.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;

public class GiftObjectViewerAuthor implements GiftObjectViewer

	{

	public String getType(GiftObject go)
		{
		return "Author";
		}

	public void open(Client client, GiftObject go)
		{
		//do nothing
		}

	public String getDesc(GiftObject go)
		{
		GiftObjectAuthor gof=(GiftObjectAuthor)go;
		return gof.p.authorID.toString();
		}

	}
