/*
 * Turns a view's tables and join keys, plus an optional boolean LIMS query, into one SQL SELECT
 * and runs it. setView registers one column per distinct attribute short name and gathers join
 * conditions from the tables' foreign keys and the view's own keys. performQuery then builds
 * either a comma join with WHERE equalities and a LIMIT, or a chain of nested LEFT OUTER JOINs,
 * adding the translated query as a further condition.
 */
package org.pelretra.labnote.client.lims.resultset;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

/**
 * Implements the 'natural language' query
 *
 */
public class LimsResultSetNaturalQuery extends LimsResultSetSQL
	{
	private LimsQuery query;
	private LimsView view;
	/**
	 * Each pair equates one column in one table with one column in another; rebuilt by setView.
	 */
	private LinkedList<JoinCondition> joins=new LinkedList<JoinCondition>();
	private LabstorySqlConnection db;

	public LimsResultSetNaturalQuery(LimsTableIndexer indexer, LabstorySqlConnection db, LimsView view, LimsQuery query, int maxhits)
		{
		super(indexer, maxhits);
		this.db=db;
		setView(view,query);
		}

	/**
	 * Returns null for a view without tables, and performQuery then leaves rs unset.
	 */
	public String buildInnerJoinQuery() throws IOException
		{
		if(this.view.tables.isEmpty())
			return null;
		else
			{
			StringBuilder sb=new StringBuilder();
			boolean firstTable=true;
			sb.append("SELECT * FROM ");
			for(LimsTableReference ref:this.view.tables)
				{
				if(!firstTable)
					sb.append(",");
				sb.append(indexer.getTableNameFinal(ref));
				firstTable=false;
				}


			// Every join condition and the query become AND-ed terms of one WHERE clause, with
			// WHERE written before the first.
			boolean firstWhere=true;
			for(JoinCondition j:joins)
				{
				if(firstWhere)
					sb.append(" WHERE ");
				else
					sb.append(" AND ");
				firstWhere=false;

				sb.append(indexer.getTableNameFinal(j.from.getTable()));
				sb.append(".");
				sb.append(indexer.getColName(j.from));

				sb.append("=");

				sb.append(indexer.getTableNameFinal(j.to.getTable()));
				sb.append(".");
				sb.append(indexer.getColName(j.to));
				}

			if(this.query!=null)
				{
				if(firstWhere)
					sb.append(" WHERE ");
				else
					sb.append(" AND ");

				System.out.println(encodeLimsQuery(query));
				sb.append(encodeLimsQuery(this.query));
				}

			// The LIMIT repeats the cap that next also enforces.
			sb.append(" LIMIT "+this.maxhits+";");
			return sb.toString();
			}
		}


	/**
	 * Consumes the list from the front: for tables [A, B, C] the result is A AS temp_next LEFT
	 * OUTER JOIN (B AS temp_next LEFT OUTER JOIN (SELECT * FROM C) AS temp_prev ON ...) AS
	 * temp_prev ON ..., each as a SELECT *.
	 */
	private String buildOuterJoinQuery(LinkedList<LimsTableReference> recursiveRefs) throws IOException
		{
		LimsTableReference thisTableRef=recursiveRefs.pollFirst();
		System.out.println(recursiveRefs);
		if(recursiveRefs.size()!=0)
			{
			//Build join condition
			StringBuilder sb=new StringBuilder("TRUE");
			for(JoinCondition j:joins)
				{
				// Only conditions linking this table to a table still in the nested part belong in
				// this ON clause.
				if((j.from.getTable().equals(thisTableRef) && recursiveRefs.contains(j.to.getTable())) ||
						(j.to.getTable().equals(thisTableRef) && recursiveRefs.contains(j.from.getTable())))
					{
					sb.append(" AND ");
					// Columns of the current table are named through temp_next and those of the
					// nested subquery through temp_prev.
					if(j.from.getTable().equals(thisTableRef))
						sb.append("temp_next");
					else
						sb.append("temp_prev");
					sb.append(".");
					sb.append(indexer.getColName(j.from));

					sb.append("=");

					if(j.to.getTable().equals(thisTableRef))
						sb.append("temp_next");
					else
						sb.append("temp_prev");
					sb.append(".");
					sb.append(indexer.getColName(j.to));
					}
				}

			// The list has already lost its first table, so the recursion covers only the rest.
			String subq=buildOuterJoinQuery(recursiveRefs);

			return "SELECT * FROM "+indexer.getTableNameFinal(thisTableRef)+" AS temp_next  LEFT OUTER JOIN ("+subq+") AS temp_prev ON ("+sb.toString()+")";
			}
		else
			{
			return "SELECT * FROM "+indexer.getTableNameFinal(thisTableRef);
			}
		}


	public String buildOuterJoinQuery() throws IOException
		{
		if(this.view.tables.isEmpty())
			return null;
		else
			{
			// A copy is passed because the recursive builder removes tables from the list it gets.
			String q=buildOuterJoinQuery(new LinkedList<LimsTableReference>(this.view.tables));
			
			if(this.query!=null)
				{
				// No LIMIT is added on this path; next still stops after maxhits rows.
				q+=" WHERE "+this.encodeLimsQuery(this.query);
				}
			q+=";";
			System.out.println(q);

			return q;
			}
		}
	
	/**
	 * Implemented as SQL
	 */
	@Override
	public void performQuery() throws IOException
		{
		close();
		try
			{

			String s;
			if(this.view.outerJoin)
				s=buildOuterJoinQuery();
			else
				s=buildInnerJoinQuery();

			// A null query string leaves rs null, so next then reports no rows.
			if(s!=null)
				{
				Statement st = this.db.createStatement();
				this.rs = st.executeQuery(s);

				st.closeOnCompletion();
				}
			}
		catch (SQLException e)
			{
			e.printStackTrace();
			throw new IOException(e.getMessage());
			}
		}

	/**
	 * Translates a LIMS query into an SQL condition by resolving attribute names against this
	 * set's columns; a query whose type is not boolean, or one that fails type checking, becomes
	 * an IOException.
	 */
	public String encodeLimsQuery(final LimsQuery q) throws IOException
		{
		try
			{
			LimsQuery.LimsQueryEnvironment env=new LimsQuery.LimsQueryEnvironment()
				{
				@Override
				public LimsAttributeType getType(LimsAttributeID attr) throws LimsQuery.TypeCheckException
					{
					// A name matching no column of the view is a type-check error, not a silent
					// null.
					LimsAttributeReference a=getAttrFromName(attr);
					if(a==null)
						throw new LimsQuery.TypeCheckException("Attribute does not exist: "+attr);
					DocumentObjectLimsTableDeclaration tdecl=indexer.getTableDeclaration(a.getTable());
					return tdecl.getAttribute(a.getAttribute()).type;
					}

				@Override
				public String getColumnName(LimsAttributeID attr)
					{
					LimsAttributeReference a=getAttrFromName(attr);
					return a==null ? null : getColName(a);
					}

				/**
				 * Only take QR into account if this view contains them
				 */
				@Override
				public String buildQR(RecordRefQR qr)
					{
					// A short reference (as labels print it) names no table: the index knows it
					if(qr.tableRef==null)
						try {
							// The resolved table is stored back into qr; if the lookup fails the
							// term becomes FALSE and matches no row.
							qr.tableRef=indexer.getTableForInsert(qr.recRef);
						} catch (SQLException e) {
							return "FALSE";
						}
					// A reference to a table outside the view yields TRUE, leaving the rest of the
					// condition in charge.
					if(view.tables.contains(qr.tableRef))
						return indexer.buildQR(qr);
					else
						return "TRUE";
					}

				};
			if(q.getType(env)!=LimsAttributeTypeBoolean.getInstance())
				throw new IOException("The query does yield a boolean result");
			return q.toSQL(env);
			}
		catch (LimsQuery.TypeCheckException e)
			{
			throw new IOException(e.getMessage(), e);
			}
		}

	private void setView(LimsView view, LimsQuery query)
		{
		this.view=view;
		this.query=query;
		// Tracks short names already added, so when two tables share a short name only the first
		// table's attribute becomes a column.
		Set<LimsAttributeID> shortNames=new HashSet<LimsAttributeID>();
		for(LimsTableReference tableRef:view.tables)
			{
			DocumentObjectLimsTableDeclaration decl = indexer.getTableDeclaration(tableRef);
			for(LimsAttributeID shortName:decl.getAttributeList())
				{
				if(!shortNames.contains(shortName))
					{
					addColumn(new LimsAttributeReference(tableRef, shortName), decl.getAttribute(shortName).type);
					shortNames.add(shortName);
					}
				}
			}

		// Cleared first so a repeated setView does not keep earlier joins.
		joins.clear();

		if(view.implicitForeignKeys)
			addForeignKeys();

		//Add explicitly declared join conditions to the list
		for(LimsForeignKeyWithSource fk:view.keys)
		for(LimsAttributeID fromKey:fk.getFromKeys())
			{
			// One condition per key column, pairing each source column with its target column.
			JoinCondition j=new JoinCondition();
			j.from=new LimsAttributeReference(fk.getFromTable(), fromKey);
			j.to=new LimsAttributeReference(fk.getToTable(), fk.getToKey(fromKey));
			joins.add(j);
			}
		}

	/**
	 * Adds a join for each foreign key whose referenced table is also in the view; keys to other
	 * tables are skipped.
	 */
	private void addForeignKeys()
		{
		for(LimsTableReference refA:view.tables)
			{
			DocumentObjectLimsTableDeclaration declA = indexer.getTableDeclaration(refA);
			for(LimsForeignKey fk:declA.foreignKeys)
				{
				if(view.tables.contains(fk.getReferencedTable()))
					{
					for(LimsAttributeID fromKey:fk.getFromKeys())
						{
						JoinCondition j=new JoinCondition();
						j.from=new LimsAttributeReference(refA, fromKey);
						j.to=new LimsAttributeReference(fk.getReferencedTable(), fk.getToKey(fromKey));
						joins.add(j);
						}
					}
				}
			}
		}

	public static class JoinCondition
		{
		LimsAttributeReference from;
		LimsAttributeReference to;
		}

	}
