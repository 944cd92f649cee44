package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;

/**
 * Class that stores and recovers favourites of the DocumentQueryBookmark type
 * 
 */
public class FavouriteSerializerQueryBookmark implements FavouriteSerializer<DocumentQueryBookmark> {
	public FavouriteSerializerQueryBookmark() {
		super();
	}

	public void toFavouriteStream(DocumentQueryBookmark ob, DataOutputStream dos) throws IOException {
		// The write is a string from toString, while the read below expects a serialized
		// TupleFormat, so both sides must agree on that encoding.
		LabnoteUtil.writeString(dos, ob.toString());
	}
	
	public FavouriteObject<DocumentQueryBookmark> fromFavouriteStream(DataInputStream dis) throws IOException {
		// The tuple read is limited by 10000, a larger bound than the ID types use since a
		// bookmark holds a whole query.
		return DocumentQueryBookmark.fromTuple(TupleFormat.fromStream(dis, 10000));
	}

	public TupleFormat toFavouriteTuple(DocumentQueryBookmark ob) {
		// The bookmark supplies its own tuple layout, and fromTuple must accept the same layout.
		return ob.toTuple();
	}

	@Override
	public FavouriteObject<DocumentQueryBookmark> fromFavouriteTuple(TupleFormat tf) {
		return DocumentQueryBookmark.fromTuple(tf);
	}
}
