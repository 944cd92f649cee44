/*
 * Keeps author profiles in a map keyed by AuthorID; each profile is also written as an XML file
 * named after the author's email. loadDatabase imports every ".author" file from the data
 * directory's authors folder into the map, then renames that folder to authors.old. storeProfile
 * writes the file before updating the map, and deleteProfile removes the file before dropping the
 * entry. loadAuthor reads both the older per-type favourite elements and the generic favourite
 * elements. storeAuthor writes only the generic form plus the key.
 */
package org.pelretra.labnote.client.profile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * List of profiles
 */
public class AuthorProfileStorageInMemory extends AuthorProfileStorage implements Serializable
{
	private Map<AuthorID,AuthorProfile> availableUserProfiles=new HashMap<>();

	@Override
	public void loadDatabase()
	{
		File maindir=LocalConfigDir.getDataDir();
		File authordir=new File(maindir,"authors");
		//Load profiles
		if(authordir.exists()){
			authordir.mkdirs();
			for(File f:authordir.listFiles()){
				if(f.isFile()&&f.getName().endsWith(".author")){
					// A file that fails to parse is reported and skipped; the remaining files
					// still load.
					try {
						AuthorProfile ai=loadAuthor(f);
						availableUserProfiles.put(ai.authorID, ai);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
			// The folder is moved aside after import, so a later call finds nothing to load.
			authordir.renameTo(new File(maindir,"authors.old"));
		}
	}


	@Override
	public Collection<AuthorProfile> getAllAuthorProfiles() {
		// This is a live view of the map's values, so later stores and deletes show through it.
		return availableUserProfiles.values();
	}

	private static File getAuthorDir(AuthorID author)
	{
		File maindir=LocalConfigDir.getDataDir();
		File authordir=new File(maindir,"authors");
		// Returns the profile's file, not a folder: the authors folder plus the email and
		// ".author".
		File attempt=new File(authordir,author.getEmail()+".author");
		return attempt;
	}

	@Override
	public void deleteProfile(AuthorID ai) {
		try {
			File f = getAuthorDir(ai);
			LabnoteUtil.deleteRecursive(f);
			// Reached only if the file deletion did not throw, so a failed delete keeps the entry
			// in memory.
			availableUserProfiles.remove(ai);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void storeProfile(AuthorProfile ai) throws IOException
	{
		if(ai==null)throw new IOException("Profile is null");
		File authordir = getAuthorDir(ai.authorID);
		// The map is updated only after the file is written, so a failed write leaves the previous
		// entry in place.
		storeAuthor(ai,authordir);
		this.availableUserProfiles.put(ai.authorID, ai);
	}




	@Override
	public AuthorProfile getProfile(AuthorID ai) {
		return availableUserProfiles.get(ai);
	}

	@Override
	public Collection<AuthorID> getAuthorIDs() {
		// Read-only, but still a view of the key set, so it reflects later changes.
		return Collections.unmodifiableSet(availableUserProfiles.keySet());
	}

	// ----------------------- Reading and writing ----------------------

	public static AuthorProfile loadAuthor(File f) throws IOException 
	{
		try{
			AuthorProfile ai=new AuthorProfile();
			Document xmldoc=LabnoteUtil.readXML(f);
			Element root=xmldoc.getRootElement();
			// The identity comes from the name and email children. Every child is then scanned for
			// favourites and the key.
			ai.authorID=new AuthorID(root.getChildText("name"),root.getChildText("email"));
			for(Object o:root.getChildren()){
				Element e=(Element)o;
				if(e.getName().equals("fauthor")){
					ai.addFavourite(AuthorID.parseID(e.getValue()));
				}else if(e.getName().equals("fgroup")){
					ai.addFavourite(GroupID.parseID(e.getValue()));
				}else if(e.getName().equals("fproject")){
					ai.addFavourite(ProjectID.parseID(e.getValue()));
				}else if(e.getName().equals("ftag")){
					ai.addFavourite(TagID.parseID(e.getValue()));
				}else if(e.getName().equals("fattribute")){
					ai.addFavourite(AttributeID.parseID(e.getValue()));
				}else if(e.getName().equals("favourite")){
					//New style favourites
					String type=e.getAttributeValue("type");
					String value=e.getAttributeValue("data");
					// The data attribute holds the tuple string that storeAuthor produced with
					// toString.
					TupleFormat data=TupleFormat.parseString(value);
					ai.addFavourite(FavouriteRegistry.fromTuple(type,data));
				}else if(e.getName().equals("key")){
					// The type attribute picks the key implementation, which then decodes its own
					// data string.
					ai.key=KeyTypeRegistry.createKeyInstance(e.getAttributeValue("type"));
					ai.key.decodeString(e.getAttributeValue("data"));
				}				
			}
			return ai;
		} catch (JDOMException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	public static void storeAuthor(AuthorProfile ai, File f) throws IOException 
	{
		Element root;
		Document xmldoc;
		root=new Element("author");
		xmldoc = new Document(root);
		root.addContent(LabnoteUtil.elementWithValue("name",ai.authorID.getName()));
		root.addContent(LabnoteUtil.elementWithValue("email",ai.authorID.getEmail()));
		for(FavouriteObject<?> fob:ai.getFavourites()){
			Element e=new Element("favourite");
			e.setAttribute("type",FavouriteRegistry.getType(fob));
			e.setAttribute("data",FavouriteRegistry.toTuple(fob).toString());
			root.addContent(e);
		}
		if(ai.key!=null){
			Element ekey=new Element("key");
			ekey.setAttribute("type",ai.key.getType());
			// The string written here is the one loadAuthor passes back to decodeString.
			ekey.setAttribute("data",ai.key.encodeString(true));
			root.addContent(ekey);
		}
		LabnoteUtil.writeXmlData(xmldoc, f);
	}
	
}
