package org.pelretra.labnote.client.favourite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;

/**
 * Class that registers the available kinds of favourites, and gives methods to
 * access and create them.
 */
public class FavouriteRegistry {
	/**
	 * The three maps are kept in step by registerType, so a type name, its serializer and its
	 * class always resolve to each other.
	 */
	private static HashMap<String, FavouriteSerializer<?>> mapTypeSerializer = new HashMap<String, FavouriteSerializer<?>>();
	private static HashMap<String, Class<? extends FavouriteObject<?>>> mapTypeObject = new HashMap<String, Class<? extends FavouriteObject<?>>>();
	/**
	 * Lookup is by exact runtime class, so a subclass of a registered class has no type name and
	 * cannot be written.
	 */
	private static HashMap<Class<? extends FavouriteObject<?>>, String> mapObjectType = new HashMap<Class<? extends FavouriteObject<?>>, String>();

	/**
	 * Here should be registered all the possible Favourite types, with their factories.
	 * Fields should contain the fields necessary to reconstruct a Favourite nearly-bijectively (do not include volatile
	 * fields). Each object should be copyable to a TupleFormat for storage in the server.
	 * Do not change the name of the registered types once released, nor their order of fields.
	 */
	static {
		/* Favourite types */
		registerType("TagID", new FavouriteSerializerTagID(), TagID.class);
		registerType("GroupID", new FavouriteSerializerGroupID(), GroupID.class);
		registerType("ProjectID", new FavouriteSerializerProjectID(), ProjectID.class);
		registerType("AttributeID", new FavouriteSerializerAttributeID(), AttributeID.class);
		registerType("AuthorID", new FavouriteSerializerAuthorID(), AuthorID.class);
		registerType("SearchBookmark", new FavouriteSerializerQueryBookmark(), DocumentQueryBookmark.class);
	}

	/**
	 * Register a new Favourite type (should be done before any deserialization happens,
	 * tipically outside of 'init' block)
	 * @param type identifier for the type
	 * @param factory the function which creates favourites from the stream
	 */
	public static <T> void registerType(String type, FavouriteSerializer<T> factory, Class<? extends FavouriteObject<T>> ob) {
		// Registering an existing name or class again replaces the earlier entry, and the older
		// mapping is lost from the other direction.
		mapTypeSerializer.put(type, factory);
		mapTypeObject.put(type, ob);
		mapObjectType.put(ob, type);
	}

	/**
	 * @return the type name that represent the given favourite object
	 */
	public static <T> String getType(T ob) {
		// Returns null for an unregistered class, which makes toStream and toTuple fail with a
		// NullPointerException.
		return mapObjectType.get(ob.getClass());
	}

	/**
	 * Write a Favourite to stream.
	 */
	@SuppressWarnings({"unchecked"})
	public static <T> void toStream(DataOutputStream dos, T ob) throws IOException {
		String type = getType(ob);
		// If the type is null, this lookup is null too, and nothing has been written yet when the
		// call below throws.
		FavouriteSerializer<T> ser = (FavouriteSerializer<T>) mapTypeSerializer.get(type);
		// The type name is written before the fields so that fromStream can choose the serializer
		// before reading the rest.
		LabnoteUtil.writeString(dos, type);
		ser.toFavouriteStream(ob, dos);
	}

	/**
	 * Read a Favourite from stream and return it. An exception of type IOException can arise, or
	 * a NullPointerException if the type is not registered.
	 */
	public static FavouriteObject<?> fromStream(DataInputStream dis) throws IOException {
		// The type name is capped at 100 characters here, so a registered name must stay within
		// that length.
		String type = LabnoteUtil.readStringN(dis, 100);
		// An unknown name gives null here and a NullPointerException on the next line, unlike
		// fromTuple.
		FavouriteSerializer<?> ser = mapTypeSerializer.get(type);
		return ser.fromFavouriteStream(dis);
	}

	/**
	 * Convert a Favourite to a TupleFormat. The tuple does not include the type of the object.
	 */
	@SuppressWarnings({"unchecked"})
	public static <T> TupleFormat toTuple(T ob) {
		// The type is not stored in the tuple, so the caller must keep it separately and pass it
		// back to fromTuple.
		String type = getType(ob);
		FavouriteSerializer<T> ser = (FavouriteSerializer<T>) mapTypeSerializer.get(type);
		return ser.toFavouriteTuple(ob);
	}

	/**
	 * Create a Favourite from a TupleFormat. Give the type of the object included in the tuple
	 * @return the object; a RuntimeException is thrown if the type is unknown
	 */
	public static FavouriteObject<?> fromTuple(String type, TupleFormat tuple) {
		FavouriteSerializer<?> ser = mapTypeSerializer.get(type);
		// Unknown types fail fast here with a message naming the type, instead of a
		// NullPointerException.
		if(ser==null) throw new RuntimeException("Unknown favourite type: "+type);
		return ser.fromFavouriteTuple(tuple);
	}

}
