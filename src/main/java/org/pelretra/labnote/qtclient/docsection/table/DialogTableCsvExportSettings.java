/*
 * Modal dialog asking how a table should be written as CSV: whether to include row and column
 * names, whether to quote entries, and whether to separate with a comma or a tab. The constructor
 * is private, so run() is the entry point. It blocks in exec() until OK or Cancel closes the
 * dialog, then builds the settings from the widgets only if OK was pressed, and otherwise returns
 * null. Defaults are row and column names on, quoting off, and comma as the separator.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for selecting settings for CSV export
 *
 */
public class DialogTableCsvExportSettings extends QDialog {
    private QPushButton bOk=new QPushButton(tr("OK"));
    private QPushButton bCancel=new QPushButton(tr("Cancel"));
    private QCheckBox cbIncludeRows=new QCheckBox(tr("Export row names"));
    private QCheckBox cbIncludeCols=new QCheckBox(tr("Export column names"));
    private QCheckBox cbCiteEntries=new QCheckBox(tr("Cite entries with \"\""));
    private QComboBox comboSeparator=new QComboBox();
    
    /**
     * Only actionOK sets this; closing through the window frame leaves it false, the same as
     * Cancel.
     */
    private boolean wasOk = false;
    
    private DialogTableCsvExportSettings() {
        // Item order matters: getSettings treats index 0 as a comma and any other index as a tab.
        comboSeparator.addItem(",");
        comboSeparator.addItem("<TAB>");
        
        QHBoxLayout blayout=new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);
  
        /* -- combo layout -- */
        QHBoxLayout combolayout=new QHBoxLayout();
        combolayout.addWidget(new QLabel(tr("Separator:")));
        combolayout.addWidget(comboSeparator);
        combolayout.setMargin(0);
        combolayout.setSpacing(0);
        
        QVBoxLayout vlayout=new QVBoxLayout();
        vlayout.addWidget(cbIncludeCols);
        vlayout.addWidget(cbIncludeRows);
        vlayout.addWidget(cbCiteEntries);
        vlayout.addLayout(combolayout);
        vlayout.addLayout(blayout);
        
        this.setLayout(vlayout);
        
        bOk.clicked.connect(this,"actionOK()");
        bCancel.clicked.connect(this,"actionCancel()");
        
        // Both name options start checked; quoting starts unchecked.
        cbIncludeCols.setChecked(true);
        cbIncludeRows.setChecked(true);
        
        setModal(true);

        setWindowTitle(QtProgramInfo.programName+" - "+tr("Export settings"));
        QtLabstoryResource.setWindowIcon(this);
    }

    public void actionOK() {
        wasOk = true;
        close();
    }

    public void actionCancel() {
        close();
    }

    /**
     * Reads the widgets into a new settings object each time it is called; it is meant for after
     * exec() returns.
     */
    public TableIoSettingsCSV getSettings() {
        TableIoSettingsCSV settings=new TableIoSettingsCSV();
        settings.hasColNames=cbIncludeCols.checkState()==Qt.CheckState.Checked;
        settings.hasRowNames=cbIncludeRows.checkState()==Qt.CheckState.Checked;
        settings.useCitationMarks=cbCiteEntries.checkState()==Qt.CheckState.Checked;
        
        // For example, choosing "<TAB>" (index 1) gives '\t', while the default index 0 gives ','.
        if (comboSeparator.currentIndex()==0) {
          settings.separatorCharacter=',';
        } else {
          settings.separatorCharacter='\t';
        }
        
        return settings;
    }
    

    
    public static TableIoSettingsCSV run() {
        DialogTableCsvExportSettings dia = new DialogTableCsvExportSettings();
        dia.exec();
    
        // A null result tells the caller the export was cancelled.
        if(dia.wasOk)
            return dia.getSettings();
      return null;
    }
}
