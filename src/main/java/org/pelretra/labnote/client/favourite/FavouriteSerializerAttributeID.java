/*
 * Converts AttributeID favourites to and from their string form, either as a stream string or as a
 * one-field TupleFormat.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Class that stores and recovers favourites of the AttributeID type
 * 
 */
public class FavouriteSerializerAttributeID implements FavouriteSerializer<AttributeID> {
	public FavouriteSerializerAttributeID() {
		super();
	}

	/**
	 * Only the ID string is written, because FavouriteRegistry.toStream has already written the
	 * type name.
	 */
	public void toFavouriteStream(AttributeID ob, DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, ob.toString());
	}
	
	public FavouriteObject<AttributeID> fromFavouriteStream(DataInputStream dis) throws IOException {
		// The round trip needs parseID to accept what toString produced, read here with a bound of
		// 100.
		return AttributeID.parseID(LabnoteUtil.readStringN(dis, 100));
	}

	public TupleFormat toFavouriteTuple(AttributeID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<AttributeID> fromFavouriteTuple(TupleFormat tf) {
		// This path builds the ID with the constructor rather than parseID, from the tuple's only
		// field.
		return new AttributeID(tf.getString(0));
	}
}
