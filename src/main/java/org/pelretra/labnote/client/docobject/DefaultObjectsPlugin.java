/*
 * Installs the built-in document object types by pairing each type name with its implementing
 * class through DocumentObject.registerType. This covers the core types, such as file, text,
 * table, image, signature, sound and video, plus the LIMS table declaration, record insertion and
 * record deletion objects, chemical sketches and scripts.
 */
package org.pelretra.labnote.client.docobject;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;

public class DefaultObjectsPlugin implements PluginDef {
	private static boolean installed = false;

	public DefaultObjectsPlugin() {
	}

	public void install() {
		// The flag is static, so only the first install call across all instances registers
		// anything; later calls return at once.
		if (!installed) {
			installed = true;
			// Register all document object types by name
			DocumentObject.registerType("file", DocumentObjectFile.class);
			DocumentObject.registerType("text", DocumentObjectText.class);
			DocumentObject.registerType("table", DocumentObjectTable.class);
			DocumentObject.registerType("image", DocumentObjectImage.class);
			DocumentObject.registerType("signature", DocumentObjectSignature.class);
			DocumentObject.registerType("sound", DocumentObjectSound.class);
			DocumentObject.registerType("video", DocumentObjectVideo.class);
			// Extension registration
			DocumentObject.registerType("limstabledeclaration", DocumentObjectLimsTableDeclaration.class);
			DocumentObject.registerType("limstableinsertion", DocumentObjectLimsInsertRecords.class);
			DocumentObject.registerType("limstabledeletion", DocumentObjectLimsDeleteRecords.class);
			DocumentObject.registerType("chemsketch", DocumentObjectChemSketch.class);
			DocumentObject.registerType("script", DocumentObjectScript.class);
		}
	}
}
