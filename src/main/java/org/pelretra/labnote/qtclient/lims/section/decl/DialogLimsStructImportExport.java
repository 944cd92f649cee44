/*
 * Imports a table structure from a Filemaker XML file the user picks. importTable reads the file,
 * replaces every attribute of the section's declaration with the file's attributes, refreshes the
 * section and reports success; any failure is shown in an error box. Data rows are not copied.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.Arrays;

import org.pelretra.labnote.client.lims.FilemakerImport;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DialogLimsStructImportExport
	{
	public static boolean importTable(QWidget parent, DocSectionLimsTableDeclaration section)
		{
		File f=QTutil.openFileDialog(parent, QCoreApplication.translate("labstory", "Select table to import"), QTutil.buildFileDialogSupportedFormatsFilter(QCoreApplication.translate("labstory", "Filemaker XML files"), Arrays.asList("xml")));
		try
			{
			if(f!=null)
				{
				FilemakerImport fm=new FilemakerImport();
				fm.read(f);
				
				DocumentObjectLimsTableDeclaration decl=section.getDocumentObject();
				// Clearing comes after a successful read, so a file that fails to parse leaves the
				// existing structure intact; attributes absent from the file are dropped.
				decl.clearContent();
				
				for(LimsAttributeID id:fm.tableDecl.getAttributeList())
					{
					decl.putAttribute(id, fm.tableDecl.getAttribute(id));
					}
				
				section.updateSectionContent();

				QMessageBox.information(parent, QtProgramInfo.programName, QCoreApplication.translate("qtutil", "Table structure has been imported. To also include the data, import into an insert section"));
				}
			}
		catch (Throwable e)
			{
			// Catches any Throwable, including errors from reading or parsing, and shows its
			// message.
			QMessageBox.critical(parent, QtProgramInfo.programName, QCoreApplication.translate("labstory", "Unable to import file")+": "+e.getMessage());
			e.printStackTrace();
			}
		// Returns false on every path, including a completed import.
		return false;
		}
	
	}
