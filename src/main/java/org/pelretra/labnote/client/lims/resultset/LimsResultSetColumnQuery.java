package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/**
 * Retrieves a list of possible values for a column in a table
 *
 */
public class LimsResultSetColumnQuery extends LimsResultSetSQL
	{
	private LabstorySqlConnection db;
	private LimsTableReference tableRef;
	private LimsAttributeID tableColumn;

	public LimsResultSetColumnQuery(LimsTableIndexer indexer, LabstorySqlConnection db,LimsTableReference tableRef,LimsAttributeID tableColumn)
		{
		// Integer.MAX_VALUE lifts the row cap in next, so every distinct value is returned.
		super(indexer, Integer.MAX_VALUE);

		this.db=db;
		this.tableRef=tableRef;
		this.tableColumn=tableColumn;
		
		// The single result column takes its type from the table declaration of the queried
		// column.
		DocumentObjectLimsTableDeclaration decl=indexer.getTableDeclaration(tableRef);
		addColumn(new LimsAttributeReference(tableRef, tableColumn), decl.getAttribute(tableColumn).type);
		
		}

	/** A distinct value comes from no one record (the query selects no record columns). */
	@Override
	public LimsRecordReference getRecordReference(int colIndex)
		{
		return null;
		}

	/**
	 * Query as SQL
	 */
	@Override
	public void performQuery() throws IOException
		{
		// Releases any earlier result before running again, so the query can be repeated.
		close();
		try
			{
			Statement st = this.db.createStatement();
			String col=indexer.getColName(new LimsAttributeReference(tableRef, tableColumn));
			// DISTINCT gives each value once; column and table names are spliced in as text, not
			// bound as parameters.
			this.rs = st.executeQuery("SELECT DISTINCT "+col+" FROM "+indexer.getTableNameFinal(tableRef)+";");
			// The statement closes itself once rs has been closed.
			st.closeOnCompletion();
			}
		catch (SQLException e)
			{
			e.printStackTrace();
			throw new IOException(e.getMessage());
			}
		}
	}
