/*
 * Registers the LIMS document object types and the LIMS view favourite under fixed string keys
 * when the plugin is installed.
 */
package org.pelretra.labnote.client.lims;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.FavouriteSerializerLimsView;
import org.pelretra.labnote.client.lims.objects.LimsView;

public class LimsObjectsPlugin implements PluginDef {
	/**
	 * Each registerType call maps a key to its class, so changing a key string changes the name
	 * under which that type is registered.
	 */
	public void install() {
		DocumentObject.registerType("limstabledeclaration", DocumentObjectLimsTableDeclaration.class);
		DocumentObject.registerType("limstableinsertion", DocumentObjectLimsInsertRecords.class);
		DocumentObject.registerType("limstabledeletion", DocumentObjectLimsDeleteRecords.class);
		
		// The favourite registration pairs its key with both a serializer instance and the
		// LimsView class.
		FavouriteRegistry.registerType("limsview", new FavouriteSerializerLimsView(), LimsView.class);
	}
}
