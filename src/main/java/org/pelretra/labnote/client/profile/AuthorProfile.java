/*
 * Holds one author's identity, an optional signing key and a set of favourite objects, and
 * converts them to and from the tuple format. toTuple writes favourites only as generic
 * "favourite" tuples through FavouriteRegistry. fromTuple reads those and also accepts older
 * per-type lists. The copy constructor uses upload settings to choose which parts are carried
 * over. New document IDs are derived from the author's email and the current time.
 */
package org.pelretra.labnote.client.profile;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.messages.ProfileUploadSettings;

/**
 * An author
 */
public class AuthorProfile implements Serializable
{
	public AuthorID authorID=new AuthorID("noname","noemail.com");
	/**
	 * Held as a set, so adding an equal favourite twice keeps one copy. Callers only receive
	 * copies of it through getFavourites.
	 */
	private Set<FavouriteObject<?>> favourites=new HashSet<>();
	
	/**
	 * Key as used to sign data. Null if not available.
	 */
	public Key key;
	
	public AuthorProfile() {}
	
	/**
	 * The identity is always copied. The key reference is shared when either key flag is set, and
	 * favourites are copied only when the favourites flag is set.
	 */
	public AuthorProfile(AuthorProfile p,ProfileUploadSettings s)
	{
		authorID=p.authorID;
		if(s.publicKey||s.privateKey)key=p.key;
		if(s.favourites)favourites.addAll(p.favourites);
	}
	
	// ------------ Standard objects ---------------
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof AuthorProfile){
			AuthorProfile p=(AuthorProfile)obj;
			// The key is not compared, so profiles that differ only in their key count as equal.
			return authorID.equals(p.authorID)&&favourites.equals(p.favourites);
		}
		return false;
	}
	
	// ------------- Ids and tuples -------------
	
	/**
	 * Create a new DocumentInfo
	 * @return
	 */
	public DocumentInfo createNewDocumentInfo(){
		DocumentInfo info=new DocumentInfo();
		info.author=authorID;
		info.dateCreate=System.currentTimeMillis();
		info.documentID=createNewDocumentID();
		return info;
	}
	
	public DocumentID createNewDocumentID(){
		return new DocumentID(this.authorID.getEmail()+"-"+System.currentTimeMillis());
	}
	
	public TupleFormat toTuple(boolean includeSecretKey) {
		TupleFormat tmain=new TupleFormat("author");
		tmain.addElement(new TupleFormat("id",authorID.toString()));
		if(key!=null)tmain.addElement(key.toTuple(includeSecretKey));
		for(FavouriteObject<?> fob:favourites)
		{
			// Element 1 holds the registry type name and element 2 the object's own tuple; this is
			// the layout fromTuple reads back.
			tmain.addElement(new TupleFormat("favourite",FavouriteRegistry.getType(fob),FavouriteRegistry.toTuple(fob)));
		}
		return tmain;
	}
	
	public void fromTuple(TupleFormat tmain) throws IOException {
		this.authorID=AuthorID.parseID(tmain.findTuple("id").getString(1));
		TupleFormat tkey=tmain.findTuple("key");
		if(tkey!=null)this.key=KeyTypeRegistry.fromTuple(tkey);
		
		// These are the older per-type lists. findTuple may return null, which tupleToList turns
		// into an empty list.
		for(String s:tupleToList(tmain.findTuple("fauthor"))){addFavourite(AuthorID.parseID(s));}
		for(String s:tupleToList(tmain.findTuple("fgroup"))){addFavourite(GroupID.parseID(s));}
		for(String s:tupleToList(tmain.findTuple("fproject"))){addFavourite(ProjectID.parseID(s));}
		for(String s:tupleToList(tmain.findTuple("ftag"))){addFavourite(TagID.parseID(s));}
		for(String s:tupleToList(tmain.findTuple("fattribute"))){addFavourite(AttributeID.parseID(s));}

		//New style favourites
		for(TupleFormat tf:tmain.findTuples("favourite")){
			String type=tf.getString(1);
			// The type is at index 1 and the data at index 2, as written by toTuple.
			addFavourite(FavouriteRegistry.fromTuple(type, tf.getTuple(2)));
		}
	}

	private Collection<String> tupleToList(TupleFormat t) {
		LinkedList<String> list=new LinkedList<>();
		if(t!=null)
		{
			// The loop starts at index 1, skipping the tuple's first element.
			for(int i=1;i<t.numElement();i++)
			{
				list.add(t.getString(i));
			}
			return list;
		}
		else
		{
			return list;
		}
	}

	// --------------- Favourites ----------------
	
	public void addFavourite(FavouriteObject<?> f)
	{
		favourites.add(f);
	}

	public void addFavourites(Collection<? extends FavouriteObject<?>> sel) 
	{
		for(FavouriteObject<?> f:sel){addFavourite(f);}
	}

	public void removeFavourite(FavouriteObject<?> f)
	{
		favourites.remove(f);
	}
	
	
	public void removeFavourites(Collection<? extends FavouriteObject<?>> sel) {
		for(FavouriteObject<?> f:sel){removeFavourite(f);}
	}
	/**
	 * Get all Favourites of the given type
	 * @param cl e.g., AuthorID.class
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getFavourites(Class<T> cl) 
	{
		// The filter runs over a copy of the set, so the returned list is detached from the
		// profile.
		Collection<FavouriteObject<?>> f=getFavourites();
		Collection<T> list=new LinkedList<>();
		for(FavouriteObject<?> o:f)
		{
			if(cl.isInstance(o))list.add((T)o);
		}
		return list;
	}
	public Collection<FavouriteObject<?>> getFavourites() {
		LinkedList<FavouriteObject<?>> list=new LinkedList<>();
		list.addAll(favourites);
		return list;
	}
	public boolean hasFavourite(FavouriteObject<?> f) {
		// Every favourite is copied before the lookup, so each check costs a full copy plus a
		// linear search.
		return getFavourites().contains(f);
	}
	
}
