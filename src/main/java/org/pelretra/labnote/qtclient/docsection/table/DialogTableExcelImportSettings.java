/*
 * Modal dialog for Excel import: it chooses the sheet, whether the first row and column hold
 * names, and whether to remove empty rows and columns. openFilterDialog(f, settings) reads the
 * sheet names through TableIoExcel and rejects a workbook with no sheets. It then shows the dialog
 * and, on OK, writes the choices into the given settings. OldExcelFormatException is rethrown as
 * an IOException, so callers handle a single exception type. tryImport recognises files by
 * extension alone and drives the whole sequence, ending with TableIoExcel.importExcel.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.OldExcelFormatException;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoExcel;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsExcel;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for selecting settings for Excel import
 *
 */
public class DialogTableExcelImportSettings extends QDialog {
    private QPushButton bOk=new QPushButton(tr("OK"));
    private QPushButton bCancel=new QPushButton(tr("Cancel"));
    private QComboBox comboSheet=new QComboBox();
    private QCheckBox cbRemoveEmpty = new QCheckBox(tr("Remove empty rows and columns"));
    private QCheckBox cbHasRows = new QCheckBox(tr("First column has row names"));
    private QCheckBox cbHasCols = new QCheckBox(tr("First row is column names"));
    
    private boolean wasOk = false;
    /**
     * The caller's settings object; it also supplies the initial checkbox states, and only
     * actionOK writes back to it.
     */
    private TableIoSettingsExcel settings;
    private DialogTableExcelImportSettings(List<String> sheetNames, TableIoSettingsExcel settings) throws IOException {
        this.settings=settings;
        
        cbHasCols.setChecked(settings.hasColNames);
        cbHasRows.setChecked(settings.hasRowNames);
        cbRemoveEmpty.setChecked(settings.removeEmpty);
        // Sheets are added in list order, so a combo index equals the sheet's position in the list
        // from getSheetNames.
        for(String name : sheetNames)
            comboSheet.addItem(name);

        QHBoxLayout blayout=new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);

        QVBoxLayout vlayout=new QVBoxLayout();
        vlayout.addWidget(cbRemoveEmpty);
        vlayout.addWidget(cbHasCols);
        vlayout.addWidget(cbHasRows);
        vlayout.addLayout(QTutil.withLabel(tr(tr("Sheet")+": "),comboSheet));
        vlayout.addLayout(blayout);
        
        this.setLayout(vlayout);
        
        bOk.clicked.connect(this,"actionOK()");
        bCancel.clicked.connect(this,"actionCancel()");
        setModal(true);

        setWindowTitle(QtProgramInfo.programName+" - "+tr("Import settings"));
        QtLabstoryResource.setWindowIcon(this);
    }

    public void actionOK() {
        wasOk = true;
        settings.hasRowNames=cbHasRows.checkState()==Qt.CheckState.Checked;
        settings.hasColNames=cbHasCols.checkState()==Qt.CheckState.Checked;
        settings.removeEmpty=cbRemoveEmpty.checkState()==Qt.CheckState.Checked;
        // Stores the zero-based sheet position, e.g. picking the third listed sheet gives sheetNum
        // 2.
        settings.sheetNum=comboSheet.currentIndex();
        close();
    }

    public void actionCancel() {
        close();
    }
    
    /** Opens the settings dialog and fills the settings. If canceled, then the method returns false */
    public static boolean openFilterDialog(File f, TableIoSettingsExcel settings) throws IOException {

        //Excel file. Get sheet names
        try {
            List<String> sheetNames = TableIoExcel.getSheetNames(f);
            // A workbook with no sheets fails before any dialog opens, because there would be
            // nothing to choose.
            if(sheetNames.isEmpty())
                throw new IOException("There are no sheets in the given file");

            //Open dialog
            DialogTableExcelImportSettings dia = new DialogTableExcelImportSettings(sheetNames,settings);
            dia.exec();

            if(dia.wasOk) {
              return true;
            }
            
            return false;
        } catch (OldExcelFormatException e) {
            throw new IOException(e);
        }
    }
    /** Opens the settings dialog and fills the settings.<br>
     * Returns null if cancelled 
     */
    public static TableIoSettingsExcel openFilterDialog(File f) throws IOException {
        // The settings start from defaults; on cancel they are dropped and null is returned.
        TableIoSettingsExcel settings=new TableIoSettingsExcel();
        if(!openFilterDialog(f, settings))
            settings=null;
        return settings;
    }
        
    /** Tries to import a file as if it was a Excel file. Opens GUI to ask for settings 
     * @return true if the filename looks like an Excel file (also when the dialog was cancelled),
     *      false otherwise
     */
    public static boolean tryImport(DocumentObjectTable table, File f) throws IOException {
        // Lower-casing first makes the match case-insensitive, so "DATA.XLSX" is also treated as
        // Excel.
        String fileName=f.getName().toLowerCase();
        if(fileName.endsWith(".xls")||fileName.endsWith(".xlsx")) {
            TableIoSettingsExcel settings = openFilterDialog(f);
            if(settings!=null)
                TableIoExcel.importExcel(table, f, settings);
            // Returns true even when the dialog was cancelled, so importTable stops trying the
            // FileMaker and CSV importers for an Excel file.
            return true;
        }
        return false;
    }
}
