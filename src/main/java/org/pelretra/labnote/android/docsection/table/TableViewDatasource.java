/*
 * Defines the table model that TableView reads and edits: counts, header names, cell values and
 * structural edits. TableView's getCell and setCell route its header index -1 to the name methods,
 * so the data indexes here start at zero.
 */
package org.pelretra.labnote.android.docsection.table;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/** Represents the data for a raw table component. */
public interface TableViewDatasource
{
    public abstract int getNumRows();

    public abstract int getNumColumns();

    public abstract String getColName(int col);

    public abstract String getRowName(int row);

    public abstract LimsAttributeValue getData(int row, int col);

    public abstract void setColumnName(int col, String tos);

    public abstract void setRowName(int row, String tos);

    public abstract void setData(int row, int col, LimsAttributeValue value);

    public abstract void insertColumns(int fromColumn, int numColumns);

    public abstract void insertRows(int fromRow, int numRows);

    public abstract void deleteColumn(int currentCol);
    
    public abstract void deleteRow(int currentRow);
}
