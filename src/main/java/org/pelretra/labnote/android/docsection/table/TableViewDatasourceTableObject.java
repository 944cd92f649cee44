/*
 * Adapts a DocumentObjectTable to the datasource interface, so that TableView can display and edit
 * it. Each method forwards to the wrapped table with the same indexes and no translation. The
 * table is held by reference, so names and values set through the view are written directly into
 * it. The two delete methods turn a single column or row deletion into a removal call that passes
 * 1 as its second argument.
 */
package org.pelretra.labnote.android.docsection.table;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * Displays a {@link DocumentObjectTable} with the {@link TableView} view
 * component.
 */
public class TableViewDatasourceTableObject implements TableViewDatasource
{

    /**
     * Assigned once in the constructor. A null table makes the first forwarded call throw
     * NullPointerException.
     */
    private DocumentObjectTable table;

    public TableViewDatasourceTableObject(DocumentObjectTable table)
    {
        this.table = table;
    }

    @Override
    public int getNumRows()
    {
        return table.getNumRows();
    }

    @Override
    public int getNumColumns()
    {
        return table.getNumColumns();
    }

    @Override
    public String getColName(int col)
    {
        return table.getColName(col);
    }

    @Override
    public String getRowName(int row)
    {
        return table.getRowName(row);
    }

    @Override
    public LimsAttributeValue getData(int row, int col)
    {
        return table.getData(row, col);
    }

    @Override
    public void setColumnName(int col, String tos)
    {
        table.setColumnName(col, tos);
    }

    @Override
    public void setRowName(int row, String tos)
    {
        table.setRowName(row, tos);
    }

    @Override
    public void setData(int row, int col, LimsAttributeValue value)
    {
        table.setData(row, col, value);
    }

    @Override
    public void insertColumns(int fromColumn, int numColumns)
    {
        table.insertColumns(fromColumn, numColumns);
    }

    @Override
    public void insertRows(int fromRow, int numRows)
    {
        table.insertRows(fromRow, numRows);
    }

    @Override
    public void deleteColumn(int currentCol)
    {
        // Passes 1 as the second argument so that exactly the given column index is handed to
        // removeColumn.
        table.removeColumn(currentCol, 1);
    }

    @Override
    public void deleteRow(int currentRow)
    {
        // Same mapping as deleteColumn, applied to rows through removeRow.
        table.removeRow(currentRow, 1);
    }

}
