/*
 * Maps each GiftObject subclass to the viewer that renders it. The table is filled once, when the
 * class loads, with four entries, and get falls back to an Unknown viewer for any other class.
 */
package org.pelretra.labnote.android.gift.viewer;

import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.giftfile.GiftObjectDocument;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;
import org.pelretra.labnote.giftfile.GiftObjectNotification;

public class AGiftObjectRegistry {
	
	private static Map <Class <? extends GiftObject>, GiftObjectViewer> goType = new HashMap<Class <? extends GiftObject>, GiftObjectViewer>();

	static {
		goType.put(GiftObjectDocument.class, new GiftObjectViewerDocument());
		goType.put(GiftObjectFavourite.class, new GiftObjectViewerFavourite());
		goType.put(GiftObjectNotification.class, new GiftObjectViewerNotification());
		goType.put(GiftObjectAuthor.class, new GiftObjectViewerAuthor());
	}
	
	/**
	 * Matches exact classes only, so a subclass of a registered class is not found. A miss, or a
	 * null class, creates a new Unknown viewer on every call.
	 */
	public static GiftObjectViewer get(Class <? extends GiftObject> class1) {
		GiftObjectViewer viewer = goType.get(class1);
		if (viewer == null)
			viewer = new GiftObjectViewerUnknown();
		return viewer;
	}


}
