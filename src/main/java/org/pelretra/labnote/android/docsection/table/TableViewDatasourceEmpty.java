/*
 * Model with zero rows and zero columns, used by TableView until a real datasource is set. Reads
 * return empty strings or an empty text value, and every edit is ignored.
 */
package org.pelretra.labnote.android.docsection.table;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

public class TableViewDatasourceEmpty implements TableViewDatasource
{
    public TableViewDatasourceEmpty()
    {
        
    }

    @Override
    public int getNumRows()
    {
        // With zero rows and columns, TableView's loops cover only index -1, so just the empty
        // corner header cell is laid out and drawn.
        return 0;
    }

    @Override
    public int getNumColumns()
    {
        return 0;
    }

    @Override
    public String getColName(int col)
    {
        return "";
    }

    @Override
    public String getRowName(int row)
    {
        return "";
    }

    @Override
    public LimsAttributeValue getData(int row, int col)
    {
        // No bounds are checked; any index gets a new empty text value.
        return new LimsAttributeValueText("");
    }

    @Override
    public void setColumnName(int col, String tos)
    {
        // no op
    }

    @Override
    public void setRowName(int row, String tos)
    {
     // no op   
    }

    @Override
    public void setData(int row, int col, LimsAttributeValue value)
    {
        // no op
    }

    @Override
    public void insertColumns(int fromColumn, int numColumns)
    {
     // no op   
    }

    @Override
    public void insertRows(int fromRow, int numRows)
    {
     // no op   
    }
    
    @Override
    public void deleteColumn(int currentCol)
    {
     // no op   
    }
    
    @Override
    public void deleteRow(int currentRow)
    {
     // no op   
    }
}
