/*
 * Qt table model that reads and writes a DocumentObjectTable directly, without copying its data.
 * The display and edit roles both return the stored value formatted by QLimsValueFormatter; edits
 * store the text as LimsAttributeValueText and emit dataChanged. Header labels come from the
 * table's column and row names and can be renamed through setHeaderData. Inserts and removals wrap
 * the table's own calls in the matching begin and end notifications, so attached views stay in
 * step. readonly decides whether cells report ItemIsEditable.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.QVariant;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;

public class TableModelDocObject extends QAbstractTableModel {
  private DocumentObjectTable o;
  /**
   * Starts true, so a new model stays read-only until the section calls setSignedInternal(false).
   */
  boolean readonly = true;
  
  public TableModelDocObject(DocumentObjectTable o) {
    this.o = o;
  }
  
  @QtBlockedSlot
  public int columnCount(QModelIndex parent)
  {
    return this.o.getNumColumns();
  }
  
  @QtBlockedSlot
  public int rowCount(QModelIndex parent)
  {
    return this.o.getNumRows();
  }
  
  @QtBlockedSlot
  public Object data(QModelIndex index, int role)
  {
    // Roles other than display and edit get null.
    if (role != Qt.ItemDataRole.DisplayRole && role != Qt.ItemDataRole.EditRole) return null; 
    return QLimsValueFormatter.formatValue(this.o.getData(index.row(), index.column()));
  }
  
  @QtBlockedSlot
  public boolean setData(QModelIndex index, Object value, int role) {
    // The role is ignored, and whatever the editor returns is stored as its toString text;
    // dataChanged then covers just this one cell.
    this.o.setData(index.row(), index.column(), new LimsAttributeValueText(value.toString()));
    dataChanged.emit(index, index);
    return true;
  }
  
  @QtBlockedSlot
  public Qt.ItemFlags flags(QModelIndex index) {
    return this.readonly ? new Qt.ItemFlags(new Qt.ItemFlag[] { Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled }) : 
      new Qt.ItemFlags(new Qt.ItemFlag[] { Qt.ItemFlag.ItemIsEditable, Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled });
  }
  
  @QtBlockedSlot
  public Object headerData(int section, Qt.Orientation orientation, int role) {
    // Null is returned for other roles and for a section past the current count; for example, with
    // 3 columns, section 3 gives null.
    Object o = null;
    if (role == Qt.ItemDataRole.DisplayRole || role == Qt.ItemDataRole.EditRole) {
      if (orientation.equals(Qt.Orientation.Horizontal)) {
        if (section < this.o.getNumColumns()) o = this.o.getColName(section);
      } else if (orientation.equals(Qt.Orientation.Vertical)) {
        if (section < this.o.getNumRows()) o = this.o.getRowName(section);
      } else {
        System.err.println("Bad orientation");
        o = new QVariant();
      } 
    }
    return o;
  }
  
  @QtBlockedSlot
  public boolean insertColumns(int column, int count, QModelIndex parent) {
    // The begin call takes the range of new positions, column to column + count - 1; for example,
    // inserting 2 at column 1 announces columns 1..2. It runs before the table changes and the end
    // call after, so views never see counts that disagree with the table.
    beginInsertColumns(parent, column, column + count - 1);
    this.o.insertColumns(column, count);
    endInsertColumns();
    return true;
  }
  
  @QtBlockedSlot
  public boolean insertRows(int row, int count, QModelIndex parent) {
    beginInsertRows(parent, row, row + count - 1);
    this.o.insertRows(row, count);
    endInsertRows();
    return true;
  }
  
  @QtBlockedSlot
  public boolean removeColumns(int column, int count, QModelIndex parent) {
    // Same begin and end bracketing as insertion, naming the columns being removed before they go.
    beginRemoveColumns(parent, column, column + count - 1);
    this.o.removeColumn(column, count);
    endRemoveColumns();
    return true;
  }
  
  @QtBlockedSlot
  public boolean removeRows(int row, int count, QModelIndex parent) {
    beginRemoveRows(parent, row, row + count - 1);
    this.o.removeRow(row, count);
    endRemoveRows();
    return true;
  }
  
  @QtBlockedSlot
  public boolean setHeaderData(int section, Qt.Orientation orientation, Object value, int role) {
    boolean z = true;
    System.out.println("seth " + section);
    if (orientation == Qt.Orientation.Horizontal) {
      this.o.setColumnName(section, value.toString());
      headerDataChanged.emit(orientation, section, section);
    } else if (orientation == Qt.Orientation.Vertical) {
      this.o.setRowName(section, value.toString());
      headerDataChanged.emit(orientation, section, section);
    } else {
      System.err.println("bad header");
      z = false;
    } 
    return z;
  }

  @Override
    public QModelIndex index(int row, int column, QModelIndex parent) {
        // The table is flat: the parent is ignored, and the row and column are wrapped exactly as
        // given.
        return createIndex(row, column);
    }
}
