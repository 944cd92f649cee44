/*
 * Handles notification gift objects by delegating to NotificationViewerRegistry: the
 * notification's title becomes the description, and open passes the client and the wrapped
 * notification on to it. The label is the fixed "Notification", and every method except getType
 * casts to GiftObjectNotification.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectNotification;
import org.pelretra.labnote.qtclient.notification.NotificationViewerRegistry;

public class GiftObjectViewerNotification implements GiftObjectViewer

	{

	public String getType(GiftObject go)
		{
		return "Notification";
		}

	public void open(Client client, GiftObject go)
		{
		GiftObjectNotification gof=(GiftObjectNotification)go;
		NotificationViewerRegistry.open(client, gof.notification);
		}

	public String getDesc(GiftObject go)
		{
		GiftObjectNotification gof=(GiftObjectNotification)go;
		return NotificationViewerRegistry.getTitle(gof.notification);
		}

	}
