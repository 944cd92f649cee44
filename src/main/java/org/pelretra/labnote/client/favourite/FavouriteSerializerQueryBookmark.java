package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
		// Written as the bookmark's tuple, the form the read below expects.
		ob.toTuple().toStream(dos);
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
