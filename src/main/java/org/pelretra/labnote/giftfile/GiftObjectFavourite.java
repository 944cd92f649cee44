/*
 * Carries one favourite as a gift, written and read through FavouriteRegistry. The favourite
 * belongs to the current user's profile, so without a current profile it never counts as present
 * and copying does nothing.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;

public class GiftObjectFavourite implements GiftObject {

	public FavouriteObject<?> f;
	
	@Override
	public void fromStream(DataInputStream dis) throws IOException {
		f=FavouriteRegistry.fromStream(dis);
	}

	@Override
	public void toStream(DataOutputStream dos) throws IOException {
		FavouriteRegistry.toStream(dos, f);
	}

	@Override
	public boolean giftExistsLocally(Client client) throws IOException {
		return client.getCurrentUserProfile() != null ? client.getCurrentUserProfile().hasFavourite(f) : false;
	}

	@Override
	public void copyGift(Client client) throws IOException {
		if (client.getCurrentUserProfile() != null){
			client.getCurrentUserProfile().addFavourite(f);
			// The profile is stored after the favourite is added so that the change is saved along
			// with it.
			client.authorStorage.storeProfile(client.getCurrentUserProfile());
		}
	}
}
