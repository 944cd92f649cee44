package org.pelretra.labnote.android.docsection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pelretra.labnote.client.document.DocumentObject;

/**
 * The kinds of sections, by the document object class they edit. Registering an object class again
 * replaces the earlier kind.
 */
public class DocSectionRegistry {
	/**
	 * LinkedHashMap keeps registration order; registering a class again replaces its value but
	 * keeps its first position.
	 */
	private static final Map<Class<? extends DocumentObject>, DocSectionType> types = new LinkedHashMap<Class<? extends DocumentObject>, DocSectionType>();
	private static final Map<Class<? extends DocumentObject>, DocSectionType> creatable = new LinkedHashMap<Class<? extends DocumentObject>, DocSectionType>();

	/**
	 * @param userCreatable if the user can add this kind of section to a document
	 * @param name the name shown to the user
	 */
	public static synchronized void register(boolean userCreatable, Class<? extends DocumentObject> ob, Class<? extends DocSection> clwidget, String name) {
		DocSectionType type = new DocSectionType(name, clwidget, ob);
		types.put(ob, type);
		// Registering as not creatable also removes an earlier creatable entry for the same class.
		if (userCreatable)
			creatable.put(ob, type);
		else
			creatable.remove(ob);
	}

	/** The kind that edits objects of this class, or null. */
	public static synchronized DocSectionType getTypeByObClass(Class<?> cl) {
		// Exact class lookup: a subclass of a registered object class gives null.
		return types.get(cl);
	}

	public static synchronized DocSectionType getTypeByName(String name) {
		// When two kinds share a name, the first registered wins.
		for (DocSectionType t : types.values())
			if (t.name.equals(name))
				return t;
		return null;
	}

	/** The kinds the user can add, in order of registration. */
	public static synchronized Collection<DocSectionType> getCreatableTypes() {
		// A copy, so callers can iterate it outside the lock.
		return new ArrayList<DocSectionType>(creatable.values());
	}
}
