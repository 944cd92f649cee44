/*
 * Converts AuthorID favourites to and from their string form, either as a stream string or as a
 * one-field TupleFormat.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Class that stores and recovers favourites of the AuthorID type
 * 
 */
public class FavouriteSerializerAuthorID implements FavouriteSerializer<AuthorID> {
	public FavouriteSerializerAuthorID() {
		super();
	}

	public void toFavouriteStream(AuthorID ob, DataOutputStream dos) throws IOException {
		// Only the ID string is written, because the registry has already written the type name
		// before calling this.
		LabnoteUtil.writeString(dos, ob.toString());
	}
	
	public FavouriteObject<AuthorID> fromFavouriteStream(DataInputStream dis) throws IOException {
		// The bound passed here is 500, not the 100 the registry uses for the type name.
		return AuthorID.parseID(LabnoteUtil.readStringN(dis, 500));
	}

	public TupleFormat toFavouriteTuple(AuthorID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<AuthorID> fromFavouriteTuple(TupleFormat tf) {
		// Reads field 0, the single field that toFavouriteTuple stores.
		return AuthorID.parseID(tf.getString(0));
	}
}
