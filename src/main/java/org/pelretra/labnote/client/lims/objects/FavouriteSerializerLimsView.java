/*
 * Adapts LimsView to the favourites serializer by pure delegation. Writing calls the view's own
 * toStream or toTuple. Reading creates a fresh LimsView and fills it through fromStream or
 * fromTuple, so the view's write and read methods must mirror each other.
 */
package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteSerializer;

public class FavouriteSerializerLimsView implements FavouriteSerializer<LimsView>
{

	@Override
	public void toFavouriteStream(LimsView ob, DataOutputStream dos) throws IOException
	{
		ob.toStream(dos);
	}

	@Override
	public FavouriteObject<LimsView> fromFavouriteStream(DataInputStream dis) throws IOException
	{
		LimsView v=new LimsView();
		v.fromStream(dis);
		return v;
	}

	@Override
	public TupleFormat toFavouriteTuple(LimsView ob)
	{
		return ob.toTuple();
	}

	@Override
	public FavouriteObject<LimsView> fromFavouriteTuple(TupleFormat tf)
	{
		LimsView v=new LimsView();
		v.fromTuple(tf);
		return v;
	}

}
