/*
 * Modal dialog for choosing CSV import settings. Unlike the export dialog, it edits a
 * caller-supplied TableIoSettingsCSV: the constructor fills the widgets from it, and actionOK
 * writes the choices back into that same object. openFilterDialog(settings) reports whether OK was
 * pressed. The no-argument overload starts from fresh default settings and returns null on cancel.
 * tryImport chains that overload into TableIoCSV.importCSV.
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
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for selecting settings for CSV import
 *
 */
public class DialogTableCsvImportSettings extends QDialog {
    private QPushButton bOk=new QPushButton(tr("OK"));
    private QPushButton bCancel=new QPushButton(tr("Cancel"));
    private QCheckBox cbHasRows=new QCheckBox(tr("First column has row names"));
    private QCheckBox cbHasCols=new QCheckBox(tr("First row is column names"));
    private QCheckBox cbHasCitation=new QCheckBox(tr("Entries are cited with \"\""));
    private QComboBox comboSeparator=new QComboBox();
    
    private boolean wasOk = false;
    /**
     * Maps each translated separator label to its separator text; because the keys are the combo's
     * item texts, looking up the selected text recovers the character.
     */
    private Map<String,String> mapSeparators = new HashMap<String,String>();
    
    /**
     * The caller's object, modified in place; only actionOK writes to it, so cancelling leaves it
     * unchanged.
     */
    private TableIoSettingsCSV settings;
    
    private DialogTableCsvImportSettings(TableIoSettingsCSV settings) {
        this.settings = settings;
        mapSeparators.put(tr("(space)")," ");
        mapSeparators.put(tr("(tab)"),"\t");
        mapSeparators.put(tr(","),",");
        
        // HashMap iteration order sets the combo order, so the code never relies on item
        // positions, only on label lookup.
        for(String name : mapSeparators.keySet())
            comboSeparator.addItem(name);
        // Preselects the entry whose separator equals the current setting, e.g. '\t' selects
        // "(tab)". If none matches, the combo stays on its first item.
        for(int i=0; i<comboSeparator.count();i++)
            if(mapSeparators.get(comboSeparator.itemText(i)).equals(""+settings.separatorCharacter))
                comboSeparator.setCurrentIndex(i);
        
        cbHasCols.setChecked(settings.hasColNames);
        cbHasRows.setChecked(settings.hasRowNames);
        cbHasCitation.setChecked(settings.useCitationMarks);
        
        QHBoxLayout blayout=new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);


        QVBoxLayout vlayout=new QVBoxLayout();
        vlayout.addWidget(cbHasCols);
        vlayout.addWidget(cbHasRows);
        vlayout.addWidget(cbHasCitation);
        vlayout.addLayout(QTutil.withLabel(tr("Separator")+": ",comboSeparator));
        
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
        settings.useCitationMarks=cbHasCitation.checkState()==Qt.CheckState.Checked;
        // Takes the first character of the mapped string, e.g. "(space)" gives ' '.
        settings.separatorCharacter=mapSeparators.get(comboSeparator.itemText(comboSeparator.currentIndex())).charAt(0);

        close();
    }

    public void actionCancel() {
        close();
    }

    /** Opens the filter dialog with default settings
     * @return the chosen settings, or null if cancelled
     */
    public static TableIoSettingsCSV openFilterDialog() {
      
        TableIoSettingsCSV settings=new TableIoSettingsCSV();
        // Cancelling discards the default settings and returns null, so callers can tell that
        // nothing was chosen.
        if (!openFilterDialog(settings))
            settings=null;
        
        return settings;
    }
    /** Opens the filter dialog and fills the given settings
     * @return true if OK was pressed
     */
    public static boolean openFilterDialog(TableIoSettingsCSV settings) {
      
        DialogTableCsvImportSettings dia = new DialogTableCsvImportSettings(settings);
        dia.exec();
    
        if(dia.wasOk) {
          return true;
        }
        
        return false;
    }

    /** Tries to import a file as if it was a CSV file. Opens GUI to ask for settings */
    public static boolean tryImport(DocumentObjectTable table, File f) throws IOException {
        // Returns true even when the dialog is cancelled. CSV thus claims every file it is
        // offered, which is why importTable tries it last. Errors from importCSV propagate as
        // IOException.
        TableIoSettingsCSV settings = openFilterDialog();
        if(settings!=null)
            TableIoCSV.importCSV(table, f, settings);
        
        return true;
    }
}
