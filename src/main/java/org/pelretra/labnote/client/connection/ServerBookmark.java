/*
 * Holds the connection settings for one server and converts lists of them to and from JDOM
 * elements. loadBookmarks reads each serverbookmark child of the given element, and storeBookmarks
 * appends one such child per bookmark, so the two round-trip the same attributes. The password and
 * identifying key are optional: they are written only when set, and they load as null when absent.
 */
package org.pelretra.labnote.client.connection;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.jdom2.Element;

public class ServerBookmark implements Serializable {
	public String servername = "<Name not set>";
	public String host = "";
	public int port = 28100;
	public String user = "";
	public String pass;
	public Key identifyingKey = null;

	public ServerBookmark() {
	}

	public boolean hasPassword() {
		return pass != null;
	}

	public static Collection<ServerBookmark> loadBookmarks(Element roote) {
		LinkedList<ServerBookmark> list = new LinkedList<ServerBookmark>();
		// Children with other names are skipped. A missing port attribute makes Integer.parseInt
		// throw NumberFormatException, and a missing name leaves servername null rather than the
		// default.
		for (Object o : roote.getChildren()) {
			Element oe = (Element) o;
			if (oe.getName().equals("serverbookmark")) {
				ServerBookmark b = new ServerBookmark();
				b.servername = oe.getAttributeValue("name");
				b.host = oe.getAttributeValue("host");
				b.port = Integer.parseInt(oe.getAttributeValue("port"));
				b.user = oe.getAttributeValue("user");
				b.pass = oe.getAttributeValue("password");
				String skey = oe.getAttributeValue("key");
				if (skey != null) {
					// The key is stored as its tuple string and rebuilt through KeyTypeRegistry,
					// which reverses the toTuple call in storeBookmarks.
					b.identifyingKey = KeyTypeRegistry.fromTuple(TupleFormat.parseString(skey));
				}
				list.add(b);
			}
		}
		return list;
	}

	public static void storeBookmarks(Element root, Collection<ServerBookmark> bookmarks) {
		for (ServerBookmark b : bookmarks) {
			Element e = new Element("serverbookmark");
			e.setAttribute("name", b.servername);
			e.setAttribute("host", b.host);
			e.setAttribute("port", b.port + "");
			e.setAttribute("user", b.user);
			if (b.pass != null) {
				e.setAttribute("password", b.pass);
			}
			if (b.identifyingKey != null) {
				e.setAttribute("key", b.identifyingKey.toTuple(true).toString());
			}
			// Appends without clearing root, so existing children stay and storing the same list
			// twice duplicates it.
			root.addContent(e);
		}
	}
}
