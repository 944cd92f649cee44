/*
 * Registers three LIMS document section types with DocSectionRegistry when install is called. Each
 * call pairs a LIMS document object class with the Qt section class for it, a label translated in
 * the "docsec" context, and an icon. Table declarations and insert records are registered with
 * true as the first argument, while delete records are registered with false.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.qtclient.document.DocSectionRegistry;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsDeleteRecords;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsInsertRecords;
import org.pelretra.labnote.qtclient.lims.section.decl.DocSectionLimsTableDeclaration;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class LimsSectionsPlugin implements PluginDef
	{
	
	public void install()
		{
		DocSectionRegistry.register(true, DocumentObjectLimsTableDeclaration.class, DocSectionLimsTableDeclaration.class, QCoreApplication.translate("docsec","LIMS Table declaration"), QtLabstoryResource.obLimsTable);
		DocSectionRegistry.register(true, DocumentObjectLimsInsertRecords.class, DocSectionLimsInsertRecords.class, QCoreApplication.translate("docsec","LIMS Insert records"), QtLabstoryResource.obLimsRecordInsert);
		DocSectionRegistry.register(false, DocumentObjectLimsDeleteRecords.class, DocSectionLimsDeleteRecords.class, QCoreApplication.translate("docsec","LIMS Delete records"), QtLabstoryResource.obLimsRecordDelete);
		}

	}
