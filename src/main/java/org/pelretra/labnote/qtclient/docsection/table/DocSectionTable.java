/*
 * Shows one table document object as an editable section of a document window: a name field above
 * a table view whose row and column headers can be edited in place. The object held in o is
 * wrapped by a TableModelDocObject. setObject swaps in a new object and rebuilds that model
 * through setUpTableModel, which also connects the model's dataChanged signal to tableModified, so
 * cell edits mark the section modified. Toolbar slots import, export, insert and remove rows or
 * columns; each editing slot first checks QTutil.checkIsSigned. Clicking the table or the name
 * field asks the window to show this section's toolbar.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class DocSectionTable extends DocSection
{
  private QTableView table;

  
  public void ensureVisible()
  {
  }
  
  

  
  /**
   * The table being shown, replaced by setObject. It starts as an empty table so the model and
   * toolbar fields below can be built before any object is loaded.
   */
  DocumentObjectTable o = new DocumentObjectTable();
  /**
   * Field initializers run in declaration order, so o is already set when this model is built;
   * placing this field above o would hand the model null. setUpTableModel later replaces this
   * instance.
   */
  private TableModelDocObject model = new TableModelDocObject(this.o);
  /**
   * The toolbar receives this section while fields are still being initialized; it only stores the
   * reference and connects its buttons to the action slots.
   */
  private DocSectionTableToolbar toolbar = new DocSectionTableToolbar(this);
  
  /**
   * Subclassed so that a click in the name field runs the normal press handling first and then
   * brings up the table toolbar.
   */
  private QLineEdit tfTableName = new QLineEdit() {
    protected void mousePressEvent(QMouseEvent e) {
      super.mousePressEvent(e);
      DocSectionTable.this.showToolbar();
    }
  };
  
  public void showToolbar() {
    // Hands this section's toolbar to the window held in w, naming this section as its owner.
    this.w.setToolbarWidget(this, this.toolbar);
  }
  
  public DocSectionTable() {
    setSectionTitle(tr("Table"));
  }



  /**
   * Must run before setObject, because setUpTableModel uses the table view created here.
   */
  public void init(DocumentWindow w)
  {
    this.table = new QTableView();
    QVBoxLayout layout = new QVBoxLayout();
    // The label is the translated word for "Name" followed by ": ".
    layout.addLayout(QTutil.withLabel(new StringBuilder(String.valueOf(tr("Name"))).append(": ").toString(), this.tfTableName));
    layout.addWidget(this.table);
    
    layout.setSpacing(1);
    layout.setContentsMargins(1, 1, 1, 1);
	setLayoutSection(layout);
    setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);
    
    this.table.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
    
    // A click on any cell shows this section's toolbar.
    this.table.clicked.connect(this, "showToolbar()");
    
    // Both default headers are replaced by EditableHeaderView with an EditableHeaderDelegate. The
    // delegate keeps its header so it can map positions to logical sections and place its editor
    // over the section rectangle the header recorded.
    EditableHeaderView horizontalHeader = new EditableHeaderView(Qt.Orientation.Horizontal, table);
    EditableHeaderDelegate horizontalDelegate = new EditableHeaderDelegate(Qt.Orientation.Horizontal, horizontalHeader);
    horizontalHeader.setItemDelegate(horizontalDelegate);
    table.setHorizontalHeader(horizontalHeader);
    
    EditableHeaderView verticalHeader = new EditableHeaderView(Qt.Orientation.Vertical, table);
    EditableHeaderDelegate verticalDelegate = new EditableHeaderDelegate(Qt.Orientation.Vertical, verticalHeader);
    verticalHeader.setItemDelegate(verticalDelegate);
    table.setVerticalHeader(verticalHeader);
  }
  
  /**
   * Slot for the current model's dataChanged signal, connected in setUpTableModel.
   */
  public void tableModified() {
    this.isModified = true;
  }
  
  /**
   * Import happens only when the signature check passes. When the dialog reports success, the
   * model is rebuilt and the view resized to fit the table's new contents.
   */
  public void actionImport() {
    if (!QTutil.checkIsSigned(this.o, this))
      if (DialogTableImportExport.importTable(this, this.o)) {
        this.isModified = true;
        setUpTableModel();
      }  
  }
  
  /**
   * Export only reads the table, so it skips the signature check. Cancelling the file dialog or
   * the CSV settings dialog ends the action without a message; a write failure is shown in a
   * critical message box.
   */
  public void actionExport() {
    File f = QTutil.saveFileDialog(this, tr("Select file to export to"), QTutil.buildFileDialogSupportedFormatsFilter(tr("Table files"), Arrays.<String>asList(new String[] { "csv" })));
    System.out.println(f);
    if (f != null) {
      TableIoSettingsCSV settings = DialogTableCsvExportSettings.run();
      if (settings != null)
        try {
          String s = TableIoCSV.exportCSV(this.o, settings);
          LabnoteUtil.writeStringToFile(f, s);
        } catch (IOException e) {
          QMessageBox.critical(this, QtProgramInfo.programName, String.valueOf(tr("Unable to export file")) + ": " + e.getMessage());
          e.printStackTrace();
        }  
    } 
  }
  
  /**
   * With a current index, the dialog asks for a count and a side. For example, current column 2
   * with "after" and count 3 inserts at 3, making new columns 3 to 5. Without a current index, one
   * column goes in at position 0 and the dialog is not shown.
   */
  public void actionInsertColumn() {
    if (!QTutil.checkIsSigned(this.o, this)) {
      QModelIndex i = this.table.selectionModel().currentIndex();
      if (i != null) {
        DialogTableInsert.Value v = DialogTableInsert.run(tr("Insert columns"));
        if (v != null) {
          this.isModified = true;
          if (v.after) {
            this.model.insertColumns(i.column() + 1, v.count);
          } else {
            this.model.insertColumns(i.column(), v.count);
          } 
        } 
      } else {
        this.model.insertColumn(0);
      } 
      QTutil.setProperHeightOfTable(this.table);
    } 
  }
  
  public void actionInsertRow() {
    if (!QTutil.checkIsSigned(this.o, this)) {
      QModelIndex i = this.table.selectionModel().currentIndex();
      if (i != null) {
        DialogTableInsert.Value v = DialogTableInsert.run(tr("Insert rows"));
        if (v != null) {
          this.isModified = true;
          if (v.after) {
            this.model.insertRows(i.row() + 1, v.count);
          } else {
            this.model.insertRows(i.row(), v.count);
          } 
        } 
      } else {
        this.model.insertRow(0);
      } 
      QTutil.setProperHeightOfTable(this.table);
    } 
  }
  
  public void actionRemoveColumn() {
    if (!QTutil.checkIsSigned(this.o, this)) {
      // The reverse-ordered set drops duplicates from many selected cells and removes the highest
      // column first, so each removal leaves lower indices valid. With columns 1 and 3 selected, 3
      // goes first and then 1; in ascending order, removing 1 would shift the old column 3 to
      // index 2.
      TreeSet<Integer> cols = new TreeSet<Integer>(Collections.reverseOrder());
      for (QModelIndex index : this.table.selectionModel().selectedIndexes()) {
        cols.add(Integer.valueOf(index.column()));
      }
      for (Iterator<Integer> iterator = cols.iterator(); iterator.hasNext(); ) {
        int c = ((Integer)iterator.next()).intValue();
        this.model.removeColumn(c);
      } 
      this.isModified = true;
      QTutil.setProperHeightOfTable(this.table);
    } 
  }
  
  public void actionRemoveRow() {
    if (!QTutil.checkIsSigned(this.o, this)) {
      // Same scheme as column removal: each selected row is removed once, from the highest down.
      TreeSet<Integer> rows = new TreeSet<Integer>(Collections.reverseOrder());
      for (QModelIndex index : this.table.selectionModel().selectedIndexes()) {
        rows.add(Integer.valueOf(index.row()));
      }
      for (Iterator<Integer> iterator = rows.iterator(); iterator.hasNext(); ) {
        int r = ((Integer)iterator.next()).intValue();
        this.model.removeRow(r);
      } 
      this.isModified = true;
      QTutil.setProperHeightOfTable(this.table);
    } 
  }
  
  /**
   * Any object that is not a DocumentObjectTable fails this cast with a ClassCastException. The
   * modified flag is cleared last, so loading an object is not counted as an edit.
   */
  public void setObject(DocumentObject dob) {
    DocumentObjectTable dob_ = (DocumentObjectTable)dob;
    this.o = dob_;
    this.tfTableName.setText(this.o.name);
    setUpTableModel();
    this.isModified = false;
  }
  
  /**
   * A fresh model is made for the current o. The dataChanged connection goes on the new instance,
   * because the view no longer uses the old one.
   */
  private void setUpTableModel() {
    this.model = new TableModelDocObject(this.o);
    this.table.setModel(this.model);
    
    this.table.resizeColumnsToContents();
    this.table.resizeRowsToContents();
    QTutil.setProperHeightOfTable(this.table);
    
    this.model.dataChanged.connect(this, "tableModified()");
  }
  
  public DocumentObject getDocumentObject()
  {
    return this.o;
  }


  
  /**
   * Only the name is copied back to the object; cell and header edits already went straight into o
   * through the model.
   */
  public void saveToObject() {
    this.o.name = this.tfTableName.text();
  }
  
  /**
   * Affects the current model only. A model created later by setUpTableModel starts read-only,
   * since that is the default of its field.
   */
  public void setSignedInternal(boolean b) {
	  tfTableName.setReadOnly(b);
      model.readonly = b;
  }
  
  public void openSectionHelp() {
    QtProgramInfo.openHelpURL("docsection-table");
  }
  
  /**
   * Writes values across the current row, starting at the current column, and drops any value past
   * the last column. For example, with 5 columns and the current column at 3, three values fill
   * columns 3 and 4 and the third is dropped. The values go into o directly, not through the
   * model, so no dataChanged is emitted; the viewport update repaints the cells instead. Without a
   * current index, row is -1 and nothing is written.
   */
  public void insertDropdownType(List<LimsAttributeValue> values) {
    if (!this.model.readonly) {
      QModelIndex in = this.table.currentIndex();
      int row = in != null ? in.row() : -1;
      int column = in != null ? in.column() : -1;   
        if (row != -1) {
          for (int i = 0; i < values.size(); i++) {
            if (column + i < this.table.model().columnCount())
              this.o.setData(row, column + i, values.get(i)); 
          } 
          this.isModified = true;
          this.table.viewport().update();
        } 
    }
  }
}
