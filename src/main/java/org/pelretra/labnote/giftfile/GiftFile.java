/*
 * Reads and writes the gift file format, a bundle of gift objects passed from one author to
 * another. A file holds a magic int, a version byte, the sender and receiver ids as strings and an
 * encryption flag byte, followed by the inner stream. The inner stream is a run of pairs, each a
 * type name followed by that object's own data, ended by an empty type name. mapTypes ties each
 * type name to its class, so getObjectType names objects on write and createObjectInstance builds
 * them on read. The objects list is the state that both directions share.
 */
package org.pelretra.labnote.giftfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class GiftFile {

	public static final String extension="labgift";
	private static final int magicNum = 23348;
	
	/**
	 * Keys are the type names stored in the file; each class needs an accessible no-argument
	 * constructor because createObjectInstance uses newInstance.
	 */
	public static Map<String, Class<? extends GiftObject>> mapTypes=new HashMap<String, Class<? extends GiftObject>>();
	
	static{
		mapTypes.put("document", GiftObjectDocument.class);
		mapTypes.put("favourite", GiftObjectFavourite.class);
		mapTypes.put("notification", GiftObjectNotification.class);
		mapTypes.put("author", GiftObjectAuthor.class);
	}
	
	public LinkedList<GiftObject> objects=new LinkedList<GiftObject>();
	
	public AuthorID fromAuthor;
	public AuthorID toAuthor;
	
	public void readFile(File f, AuthorProfile receiver) throws IOException{
		// Clears earlier objects so that a reused instance holds only this file's contents.
		objects.clear();
		DataInputStream dis=new DataInputStream(new FileInputStream(f));
		
		int mag=dis.readInt();
		// A wrong first int stops reading before any other field is parsed.
		if (mag != magicNum){
			dis.close();
			throw new IOException("Bad magic number");
		}
		//version, ignore for now
		dis.readByte();
		
		fromAuthor=AuthorID.parseID(LabnoteUtil.readStringN(dis, 1000));
		String toString=LabnoteUtil.readStringN(dis, 1000);
		// An empty receiver string, which writeFile writes when toProf is null, means the file has
		// no addressee.
		if (toString.equals("")){
			toAuthor=null;
		} else {
			toAuthor=AuthorID.parseID(toString);
		}
		
		int isEncrypted=dis.readByte();
		if (isEncrypted==1){
			//TODO: implement encrypted files
		}else {
			readInnerstream(dis);
		}
				
		dis.close();
		
	}

	private void readInnerstream(DataInputStream dis) throws IOException {

		// Each pass reads a type name and lets the matching object read its own data. The loop
		// stops at the empty name that getInnerStream writes last, so an object that reads too few
		// or too many bytes misaligns every later entry.
		while (true){
			String type=LabnoteUtil.readStringN(dis, 1000);
			if (type.equals("")){
				break;
			}
			
			GiftObject ob=createObjectInstance(type);
			ob.fromStream(dis);
			objects.add(ob);

		}
		

		
		
	}

	public void writeFile(File outf, AuthorProfile fromProf, AuthorProfile toProf, boolean encrypt) throws IOException{
		DataOutputStream dos=new DataOutputStream(new FileOutputStream(outf));
		
		//Magic number
		dos.writeInt(magicNum);
		
		//Version
		dos.writeByte(0);

		//Who sent this file
		String fromAuthor=fromProf.authorID.toString();
		LabnoteUtil.writeString(dos, fromAuthor);
		
		String toAuthor="";
		if (toProf!=null){
			toAuthor=toProf.authorID.toString();
		}
		LabnoteUtil.writeString(dos, toAuthor);
		
		// The inner stream is built fully in memory first, then either encrypted with the sender's
		// key or copied as it is.
		InputStream innerStream=getInnerStream();
		
		if (encrypt){
			dos.writeByte(1);
			fromProf.key.encrypt(innerStream, dos);
		} else {
			//write normally
			dos.writeByte(0);
			LabnoteUtil.streamToStream(innerStream, dos);
		}
		
		dos.close();
	}

	private InputStream getInnerStream() throws IOException {
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bos);

		for (GiftObject ob: objects){
			LabnoteUtil.writeString(dos, getObjectType(ob));
			ob.toStream(dos);
		}
		
		LabnoteUtil.writeString(dos, ""); //terminate list
		
		dos.flush();
		return new ByteArrayInputStream(bos.toByteArray());
	}

	public static String getObjectType(GiftObject ob) throws IOException{
		// Returns the first key whose class matches by isInstance; an object of no listed class
		// makes the whole write fail.
		for (String s: mapTypes.keySet()){
			if (mapTypes.get(s).isInstance(ob)){
				return s;
			}
		}
		throw new IOException("Unknown type of object");
		
	}
	
	public GiftObject createObjectInstance(String type) throws IOException {
		// An unknown type gives a null class, so newInstance throws a NullPointerException; the
		// catch turns that, like any instantiation error, into an IOException.
		Class<? extends GiftObject> c=mapTypes.get(type);
		try {
			GiftObject ob=c.newInstance();
			return ob;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} 

	}

	public void addObject(GiftObject gob) {
		objects.add(gob);
		
	}

	public void removeObject(GiftObject ob) {
		objects.remove(ob);
	}
}
