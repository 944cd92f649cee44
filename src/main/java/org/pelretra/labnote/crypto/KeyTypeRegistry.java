package org.pelretra.labnote.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.bc.BcPlugin;
import org.pelretra.labnote.crypto.sc.ScPlugin;
import org.pelretra.labnote.util.Base64;

/** Management of key types.
 */
public class KeyTypeRegistry {
	/**
	 * Type name to implementation class; a later registerKeyType with the same name replaces the
	 * earlier entry.
	 */
	private static Map<String,Class<? extends Key>> mapTypeKey=new HashMap<String,Class<? extends Key>>();
	private static Map<String,Class<? extends Signature>> mapTypeSignature=new HashMap<String, Class<? extends Signature>>();
	private static String defaultType;
	
	public static void registerKeyType(String type, Class<? extends Key> cl, Class<? extends Signature> clSig) {
		mapTypeKey.put(type, cl);
		mapTypeSignature.put(type,clSig);
	}
	
	/**
	 * Exactly one plugin is installed, so "PGP" maps to the SpongyCastle classes on Android and
	 * the BouncyCastle classes elsewhere. Must run before any lookup, otherwise the maps are empty
	 * and getDefaultType returns null.
	 */
	public static void init() {
		if (LocalConfigDir.isAndroid()) {
			new ScPlugin().install();
		} else {
			new BcPlugin().install();
		}
		defaultType="PGP";
	}

	/** Return a new key of given type */
	public static Key createKeyInstance(String type) {
		try {
			// An unknown type gives a null class and a NullPointerException, which ends up as the
			// "No such key type" RuntimeException; classes need a public no-argument constructor.
			return mapTypeKey.get(type).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("No such key type: "+type);
		}
	}

	/** Return a new signature of given type */
	public static Signature createSignatureInstance(String type) { 
		try {
			return mapTypeSignature.get(type).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("No such key type: "+type);
		}
	}

	/** Return the default Key type */
	public static String getDefaultType() {
		return defaultType;
	}

	/** Try to load a key of any registered type from the given folder. The folder should contain 
	 * the key files in the unspecified (but consistent) format. 
	 */
	public static Key loadAnyKey(File dir) throws IOException {
		Key k=null;
		// HashMap order is unspecified, so with several registered types the first one whose
		// readKeys returns true wins. Returns null when no type finds key files.
		for(String type:mapTypeKey.keySet()) {
			k=createKeyInstance(type);
			if (k.readKeys(dir)) {
				return k;
			}
		}
		return null;
	}
	
	/**
	 * Matches the exact runtime class, so a subclass of a registered key class is reported as
	 * unknown.
	 */
	public static String getTypeForKey(Key k) {
		for(String type:mapTypeKey.keySet()) {
			if (mapTypeKey.get(type).equals(k.getClass())) return type;
		}
		throw new RuntimeException("Unknown key type: "+k.getClass());
	}

	public static String getTypeForSignature(Signature k) {
		for(String type:mapTypeSignature.keySet()) {
			if (mapTypeSignature.get(type).equals(k.getClass())) return type;
		}
		throw new RuntimeException("Unknown key type: "+k.getClass());
	}

	/** Read a key from a tuple file. Supports both public and private keys */
	public static Key fromTuple(TupleFormat tkey) {
		try {
			String keytype=tkey.getString(1);
			byte[] arr=Base64.decode(tkey.getString(2));
			Key key=KeyTypeRegistry.createKeyInstance(keytype);
			key.fromStream(new DataInputStream(new ByteArrayInputStream(arr)));
			return key;
		} catch (IOException e) {throw new RuntimeException(e);}
	}
}
