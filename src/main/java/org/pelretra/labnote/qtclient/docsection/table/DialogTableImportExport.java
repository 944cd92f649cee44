/*
 * Lets the user pick a table file and hands it to the first importer that accepts it. importTable
 * tries the Excel importer, then the FileMaker reader, then the CSV dialog; the first one to
 * return true ends the chain. An IOException from the Excel or CSV path is shown in an error box
 * and the method returns false.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.FilemakerImport;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Import/export of tables
 *
 */
public class DialogTableImportExport {
	
    /** Opens dialog for importing table */
    public static boolean importTable(QWidget parent,DocumentObjectTable o) {
        File f=QTutil.openFileDialog(parent,QCoreApplication.translate("labstory", "Select table to import"),
            QTutil.buildFileDialogSupportedFormatsFilter(QCoreApplication.translate("labstory", "Table files"),
                                                         Arrays.asList(new String[]{"csv","xls","xlsx","xml"})));
      if (f!=null) {
        try {
          // Order matters: Excel accepts only by file extension, while CSV is last because its
          // tryImport returns true for any file.
          if(DialogTableExcelImportSettings.tryImport(o,f))
            return true;
          if(tryImportFilemaker(o,f))
        	  return true;
          if(DialogTableCsvImportSettings.tryImport(o, f))
            return true;
        } catch (IOException e) {
          QMessageBox.critical(parent, QtProgramInfo.programName,QCoreApplication.translate("labstory", "Unable to import file")+": "+e.getMessage());
          e.printStackTrace();
        }
      }
      // Reached when no file was chosen, or when an import threw an IOException.
      return false;
    }
    
    /**
     * @return true if import was successful
     */
    private static boolean tryImportFilemaker(DocumentObjectTable o, File f) {
      if (o==null) {
        return false;
      }
      try {
    	  FilemakerImport fm = new FilemakerImport();
    	  fm.read(f);
    	  fm.toTable(o);
    	  return true;
      } catch (IOException e) {
    	  return false;
      }
    }
}
