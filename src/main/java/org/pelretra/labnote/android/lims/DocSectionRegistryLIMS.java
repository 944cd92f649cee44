/*
 * Binds each of the three LIMS document object types to the section class that displays it,
 * labelled with a localized name read from the application's resources. The first argument to
 * register is false for delete-record objects and true for insert-record and table-declaration
 * objects. Each label is looked up at call time, so the application's resources must already be
 * available.
 */
package org.pelretra.labnote.android.lims;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSectionRegistry;
import org.pelretra.labnote.android.lims.docsection.DocSectionLimsDeleteRecord;
import org.pelretra.labnote.android.lims.docsection.DocSectionLimsInsertRecord;
import org.pelretra.labnote.android.lims.docsection.DocSectionLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;

public class DocSectionRegistryLIMS {
	
	// register classes with GUI
	public static void registerTypes(LabnoteApplication app) {
		
		DocSectionRegistry.register(false,
				DocumentObjectLimsDeleteRecords.class, 
				DocSectionLimsDeleteRecord.class, 
				app.getResources().getString(R.string.obtype_lims_deleterecord));
		DocSectionRegistry.register(true,
				DocumentObjectLimsInsertRecords.class, 
				DocSectionLimsInsertRecord.class, 
				app.getResources().getString(R.string.obtype_lims_insertrecord));
		DocSectionRegistry.register(true,
				DocumentObjectLimsTableDeclaration.class, 
				DocSectionLimsTableDeclaration.class, 
				app.getResources().getString(R.string.obtype_lims_tabledeclaration));
	}
}
