/*
 * Registers the built-in document section kinds when install() is called. Each registration pairs
 * a document object class with the section widget class that edits it, a label translated in the
 * "docsec" context, and an icon resource. There are ten registrations, run in a fixed order.
 * DocumentObjectUnknown comes last and is the only one given false as the first argument and no
 * icon.
 */
package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.qtclient.docsection.chem.DocSectionChemSketch;
import org.pelretra.labnote.qtclient.docsection.graphics.DocSectionGraphics;
import org.pelretra.labnote.qtclient.docsection.script.DocSectionScript;
import org.pelretra.labnote.qtclient.docsection.signature.DocSectionSignature;
import org.pelretra.labnote.qtclient.docsection.sound.DocSectionSound;
import org.pelretra.labnote.qtclient.docsection.table.DocSectionTable;
import org.pelretra.labnote.qtclient.docsection.text.DocSectionText;
import org.pelretra.labnote.qtclient.docsection.video.DocSectionVideo;
import org.pelretra.labnote.qtclient.document.DocSectionRegistry;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DefaultSectionsPlugin implements PluginDef {

	public void install() {
		// Labels go through QCoreApplication.translate when install() runs, so they use whatever
		// translator is loaded at that moment.
		DocSectionRegistry.register(true, DocumentObjectFile.class, DocSectionFileAttachment.class, QCoreApplication.translate("docsec", "File attachment"), QtLabstoryResource.attach);

		DocSectionRegistry.register(true, DocumentObjectText.class, DocSectionText.class, QCoreApplication.translate("docsec","Text"), QtLabstoryResource.obText);

		DocSectionRegistry.register(true, DocumentObjectTable.class, DocSectionTable.class, QCoreApplication.translate("docsec","Table"), QtLabstoryResource.obTable);

		// DocumentObjectImage maps to DocSectionGraphics, so a section class name does not always
		// mirror its object class name.
		DocSectionRegistry.register(true, DocumentObjectImage.class, DocSectionGraphics.class, QCoreApplication.translate("docsec", "Image"), QtLabstoryResource.obImage);

		DocSectionRegistry.register(true, DocumentObjectSignature.class, DocSectionSignature.class, QCoreApplication.translate("docsec", "Signature"), QtLabstoryResource.obSignature);

		DocSectionRegistry.register(true, DocumentObjectSound.class, DocSectionSound.class, QCoreApplication.translate("docsec", "Sound"), QtLabstoryResource.obSound);
		
		DocSectionRegistry.register(true, DocumentObjectVideo.class, DocSectionVideo.class, QCoreApplication.translate("docsec", "Video"), QtLabstoryResource.obMovie);
		
		DocSectionRegistry.register(true, DocumentObjectChemSketch.class, DocSectionChemSketch.class, QCoreApplication.translate("docsec", "Chemical sketch (alpha)"), QtLabstoryResource.obChemSketch);

		DocSectionRegistry.register(true, DocumentObjectScript.class, DocSectionScript.class, QCoreApplication.translate("docsec", "Script / Computation (alpha)"), QtLabstoryResource.obScript);

		// This fallback entry gets false and a null icon, unlike the nine entries above it;
		// DocSectionUnknown only shows a notice and edits nothing.
		DocSectionRegistry.register(false, DocumentObjectUnknown.class, DocSectionUnknown.class, QCoreApplication.translate("docsec", "Unhandled data"), null);
	}

}
