/*
 * Converts ProjectID favourites to and from their string form, either as a stream string or as a
 * one-field TupleFormat.
 */
package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Class that stores and recovers favourites of the ProjectID type
 * 
 */
public class FavouriteSerializerProjectID implements FavouriteSerializer<ProjectID> {
	public FavouriteSerializerProjectID() {
		super();
	}

	public void toFavouriteStream(ProjectID ob, DataOutputStream dos) throws IOException {
		// Only the ID string is written, because the registry has already written the type name
		// before calling this.
		LabnoteUtil.writeString(dos, ob.toString());
	}
	
	public FavouriteObject<ProjectID> fromFavouriteStream(DataInputStream dis) throws IOException {
		// Reading back relies on parseID accepting the toString output; the bound passed is 500.
		return ProjectID.parseID(LabnoteUtil.readStringN(dis, 500));
	}

	public TupleFormat toFavouriteTuple(ProjectID ob) {
		return new TupleFormat(ob.toString());
	}

	@Override
	public FavouriteObject<ProjectID> fromFavouriteTuple(TupleFormat tf) {
		// Reads field 0, the single field that toFavouriteTuple stores, and parses it.
		return ProjectID.parseID(tf.getString(0));
	}
}
