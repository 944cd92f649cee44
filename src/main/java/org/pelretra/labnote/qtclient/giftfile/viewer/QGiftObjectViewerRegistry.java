/*
 * Maps each gift object class to one viewer instance, filled once in a static block, so every
 * caller of getViewer for a class shares that same viewer.
 */
package org.pelretra.labnote.qtclient.giftfile.viewer;

import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.giftfile.GiftObjectDocument;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;
import org.pelretra.labnote.giftfile.GiftObjectNotification;

public class QGiftObjectViewerRegistry
	{

	private static Map<Class<? extends GiftObject>, GiftObjectViewer> goType=new HashMap<Class<? extends GiftObject>, GiftObjectViewer>();
	
	
	static
		{
		goType.put(GiftObjectDocument.class, new GiftObjectViewerDocument());
		goType.put(GiftObjectFavourite.class, new GiftObjectViewerFavourite());
		goType.put(GiftObjectNotification.class, new GiftObjectViewerNotification());
		goType.put(GiftObjectAuthor.class, new GiftObjectViewerAuthor());
		}
	
	
	
	/**
	 * The HashMap lookup matches the exact Class key, so a class not put above, including a
	 * subclass of a registered one, yields null rather than a viewer.
	 */
	public static GiftObjectViewer getViewer(Class<? extends GiftObject> type)
		{
		return goType.get(type);
		}
	}
