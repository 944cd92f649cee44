/*
 * Base for result sets read from a JDBC ResultSet: subclasses declare columns through addColumn
 * and open rs in performQuery, while this class steps through rows, caps them at maxhits, turns
 * each cell into a typed LIMS value and builds record references from each table's document-id and
 * object-number columns. SQL column names always come from the indexer, given a table and
 * attribute.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

/**
 * ResultSet based on SQL
 *
 */
public abstract class LimsResultSetSQL implements LimsResultSet
	{
	/**
	 * Null until a subclass opens a query, and again after close.
	 */
	protected ResultSet rs;
	private LinkedList<LimsAttributeReference> columns=new LinkedList<LimsAttributeReference>();
	private LinkedList<LimsAttributeType> columnTypes=new LinkedList<LimsAttributeType>();
	/**
	 * Rows handed out so far minus one, compared against maxhits in next.
	 */
	int currow=-1;
	protected LimsTableIndexer indexer;
	protected int maxhits;

	public LimsResultSetSQL(LimsTableIndexer indexer, int maxhits)
		{
		this.indexer=indexer;
		this.maxhits=maxhits;
		}

	/**
	 * Columns and types are appended together, so one index addresses both lists.
	 */
	protected void addColumn(LimsAttributeReference ref, LimsAttributeType type)
		{
		columns.add(ref);
		columnTypes.add(type);
		}

	@Override
	public boolean next() throws IOException
		{
		try
			{
			boolean hasRow=false;
			// With maxhits 3, the fourth call returns false without touching rs; a null rs also
			// yields false.
			if(rs!=null && currow<(maxhits-1))
				{
				currow++;
				hasRow=rs.next();
				}
			return hasRow;
			}
		catch (SQLException e)
			{
			e.printStackTrace();
			throw new IOException(e.getMessage());
			}
		}

	/**
	 * Reads one named column of the current row as the given type; the type is matched by identity
	 * against each type's single instance, and any other type throws.
	 */
	public static LimsAttributeValue getValue(ResultSet rs, LimsAttributeType type, String colName) throws SQLException
		{
		LimsAttributeValue value=null;
		if(type==LimsAttributeTypeBoolean.getInstance())
			{
			boolean boolValue=rs.getBoolean(colName);
			// Primitive getters return false or 0 for SQL NULL, so wasNull decides whether a value
			// or null is returned.
			if(!rs.wasNull())
				value=new LimsAttributeValueBoolean(boolValue);
			}
		else if(type==LimsAttributeTypeText.getInstance())
			{
			String textValue=rs.getString(colName);
			if(!rs.wasNull())
				value=new LimsAttributeValueText(textValue);
			}
		else if(type==LimsAttributeTypeInteger.getInstance())
			{
			int intValue=rs.getInt(colName);
			if(!rs.wasNull())
				value=new LimsAttributeValueInteger(intValue);
			}
		else if(type==LimsAttributeTypeDecimal.getInstance())
			{
			BigDecimal decimalValue=rs.getBigDecimal(colName);
			if(!rs.wasNull())
				value=new LimsAttributeValueDecimal(decimalValue);
			}
		else if(type==LimsAttributeTypeTime.getInstance())
			{
			// Times are held as a long number.
			long longValue=rs.getLong(colName);
			if(!rs.wasNull())
				value=new LimsAttributeValueTime(longValue);
			}
		else if(type==LimsAttributeTypeCitation.getInstance())
			{
			String textValue=rs.getString(colName);
			// Citations are parsed from their text form by the type itself.
			if(!rs.wasNull())
				value=type.instanceFromString(textValue);
			}
		else
			{
			throw new RuntimeException("Unhandled type "+type);
			}

		return value;
		}

	@Override
	public LimsAttributeValue getValue(int i) throws IOException
		{
		if(rs==null)
			throw new IOException("No values in query");
		try
			{
			LimsAttributeReference a=this.columns.get(i);
			DocumentObjectLimsTableDeclaration tdecl=indexer.getTableDeclaration(a.getTable());
			// The type is looked up from the table declaration rather than from columnTypes.
			LimsAttributeType type=tdecl.getAttribute(a.getAttribute()).type;
			String colName=this.getColName(a);

			LimsAttributeValue value=getValue(this.rs, type, colName);
			return value;
			}
		catch (SQLException e)
			{
			e.printStackTrace();
			throw new IOException(e.getMessage());
			}
		}

	@Override
	public LimsRecordReference getRecordReference(int colIndex) throws IOException
		{
		try
			{
			LimsAttributeReference aref=this.columns.get(colIndex);
			LimsTableReference table=aref.getTable();

			// The reference belongs to the column's table; a null document id, as on the missing
			// side of an outer join, yields null.
			String docid=rs.getString(indexer.getColNameDocumentID(table));
			int objectid=rs.getInt(indexer.getColNameObjectNum(table));
			return docid==null ? null : new LimsRecordReference(DocumentID.parse(docid), objectid);
			}
		catch (SQLException e)
			{
			e.printStackTrace();
			throw new IOException(e.getMessage());
			}
		}

	@Override
	public void close() throws IOException
		{
		try
			{
			if(this.rs!=null)
				{
				// Setting rs to null makes a second close do nothing and makes next return false.
				this.rs.close();
				this.rs=null;
				}
			}
		catch (SQLException e)
			{
			e.printStackTrace();
			throw new IOException(e.getMessage());
			}
		}

	@Override
	public LimsAttributeReference getAttribute(int colIndex)
		{
		return this.columns.get(colIndex);
		}

	@Override
	protected void finalize() throws Throwable
		{
		close();
		}

	/**
	 * @return The number of columns given by the set, but not those
	 * parts denoting qr
	 */
	@Override
	public int getNumColumns()
		{
		return this.columns.size();
		}

	@Override
	public List<LimsAttributeReference> getColumns()
		{
		return Collections.unmodifiableList(columns);
		}

	/**
	 * Matches the short name case-insensitively and returns the first matching column; a name
	 * containing a dot throws.
	 */
	public LimsAttributeReference getAttrFromName(LimsAttributeID attr)
		{
		String shortName = attr.getShortName();
		if(shortName.indexOf('.')!=-1)
			throw new RuntimeException(". not implemented");
		for(LimsAttributeReference a:this.columns)
			if(a.getAttribute().getShortName().equalsIgnoreCase(shortName))
				return a;
		return null;
		}

	protected String getColName(LimsAttributeReference a)
		{
		return indexer.getColName(a);
		}

	@Override
	public LimsAttributeType getType(int i)
		{
		return this.columnTypes.get(i);
		}

	@Override
	public int getAttributeIndex(LimsAttributeID attributeID)
		{
		// Unlike getAttrFromName, this match uses equals on the attribute identifier.
		for(int i=0;i<this.columns.size();i++)
			if(this.columns.get(i).getAttribute().equals(attributeID))
				return i;
		System.out.println("Missing index: "+attributeID);
		return -1;
		}
	}
