/*
 * Converts TagID favourites to and from their string form, either as a stream string or as a
 * one-field TupleFormat.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Class that stores and recovers favourites of the TagID type
 * 
 */
public class FavouriteSerializerTagID implements FavouriteSerializer<TagID> {
	public FavouriteSerializerTagID() {
		super();
	}

	public void toFavouriteStream(TagID ob, DataOutputStream dos) throws IOException {
		// Only the ID string is written, because the registry has already written the type name.
		LabnoteUtil.writeString(dos, ob.toString());
	}
	
	public FavouriteObject<TagID> fromFavouriteStream(DataInputStream dis) throws IOException {
		// The read bound comes from TagID.maxLength instead of a fixed number, and parseID must
		// accept the toString output.
		return TagID.parseID(LabnoteUtil.readStringN(dis, TagID.maxLength));
	}

	public TupleFormat toFavouriteTuple(TagID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<TagID> fromFavouriteTuple(TupleFormat tf) {
		// Reads field 0, the single field that toFavouriteTuple stores.
		return TagID.parseID(tf.getString(0));
	}
}
