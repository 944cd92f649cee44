package org.pelretra.labnote.android.lims.view;

import java.io.IOException;

import org.pelretra.labnote.android.docsection.table.TableViewDatasource;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

/**
 * Read-only adapter exposing a result set as table data; every edit call is ignored.
 */
public class TableViewDatasourceResultset implements TableViewDatasource {

	private LimsResultSetMemory rs;

	public TableViewDatasourceResultset(LimsResultSetMemory rs) {
		super();
		this.rs = rs;
	}

	public int getNumRows() {
		return rs.getNumRows();
	}

	public int getNumColumns() {
		return rs.getNumColumns();
	}

	public String getColName(int col) {
		// Assumes every column in the result set is a LimsAttributeReference; anything else fails
		// the cast.
		return ((LimsAttributeReference) rs.getColumns().get(col)).getAttribute().toString();
	}

	/** Row names do not need to be handled in this context - always return empty string */
	public String getRowName(int row) {
		return "";
	}

	@Override
	public void setColumnName(int col, String name) {
		// nothing to be done
	}

	@Override
	public void setRowName(int row, String name) {
		// nothing to be done
	}

	@Override
	public LimsAttributeValue getData(int row, int col) {
		LimsAttributeValue ret = null;
		try {
			// Moves the shared cursor of the result set, so each cell read changes its current
			// row.
			rs.setCurrentRow(row);
			ret = rs.getValue(col);
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the cell shows a text placeholder instead of propagating the exception to
			// the table view.
			ret = new LimsAttributeValueText("I/O error");
		}
		
		return ret;
	}

	@Override
	public void setData(int row, int col, LimsAttributeValue newValue) {
		// nothing to be done
	}

	@Override
	public void insertColumns(int col, int count) {
		// nothing to be done
	}

	@Override
	public void insertRows(int row, int count) {
		// nothing to be done
	}

	@Override
	public void deleteColumn(int col) {
		// nothing to be done
	}

	@Override
	public void deleteRow(int row) {
		// nothing to be done
	}

}
