/*
 * Declares the four conversions a favourite type supplies: to and from a binary stream, and to and
 * from a TupleFormat. FavouriteRegistry keeps one implementation per registered type name.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Class that stores and recovers favourites of a given type
 * 
 */
public interface FavouriteSerializer<T> {
	public FavouriteObject<T> fromFavouriteStream(DataInputStream dis) throws IOException;
	public void toFavouriteStream(T ob, DataOutputStream dos) throws IOException;
	public FavouriteObject<T> fromFavouriteTuple(TupleFormat tf);
	public TupleFormat toFavouriteTuple(T favourite);
}
