package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.gui.QPixmap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.docsection.DefaultSectionsPlugin;
import org.pelretra.labnote.qtclient.docsection.DocSectionType;
import org.pelretra.labnote.qtclient.docsection.DocSectionUnknown;
import org.pelretra.labnote.qtclient.lims.LimsSectionsPlugin;

/**
 * Holds the collection of document sections
 */
public class DocSectionRegistry {

	/**
	 * Maps each object class to the widget class that shows it. Registering the same object class
	 * again replaces the earlier widget.
	 */
	private static Map<Class<? extends DocumentObject>, Class<? extends DocSection>> mapObjectSection=
			new HashMap<Class<? extends DocumentObject>, Class<? extends DocSection>>();
	private static List<DocSectionType> types=
			new LinkedList<DocSectionType>();
	
	
	static {
		new DefaultSectionsPlugin().install();
		new LimsSectionsPlugin().install();
	}

	/**
	 * Get the types of sections that the user can create. 
	 * E.g. these do not include the document information.
	 */
	public static Collection<DocSectionType> getCreatableTypes() {
		// A read-only view in registration order. Callers cannot change the registry through it.
		return Collections.unmodifiableList(types);
	}
	
	/**
	 * Register a document section
	 * 
	 * @param ob DocumentObject that belongs to this type of section
	 * @param clwidget Widget to render the class
	 * @param name Name of section in GUI
	 * @param icon Icon to represent the section
	 * @param userCreatable	If the user can create this type of section (not including info)
	 */
	public static void register(
			boolean userCreatable,
			Class<? extends DocumentObject> ob,  
			Class<? extends DocSection> clwidget,
			String name,
			QPixmap icon){
		
		DocSectionType type=new DocSectionType(icon,name,clwidget,ob);
		mapObjectSection.put(ob, clwidget);
		
		// Sections that are not creatable can still be shown through the map but are not offered
		// to the user.
		if(userCreatable)
			types.add(type);
	}
	
	/**
	 * Get the widget that can render a type of object; unknown types get DocSectionUnknown
	 */
	public static Class<? extends DocSection> getWidgetForObject(Class<? extends DocumentObject> ob) {
		Class<? extends DocSection> cl=mapObjectSection.get(ob);
		// Object classes nobody registered are still shown, using a generic section instead of
		// failing.
		if(cl==null)
			cl=DocSectionUnknown.class;
		return cl;
	}
	
}
