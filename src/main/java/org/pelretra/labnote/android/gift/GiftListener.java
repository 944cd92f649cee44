/*
 * Callback that GiftFragment implements to rebuild its list after the gift changes.
 */
package org.pelretra.labnote.android.gift;

public interface GiftListener {
	public void giftModified();
}
