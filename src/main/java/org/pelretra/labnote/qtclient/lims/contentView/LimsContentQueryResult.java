/*
 * Holds the inputs of a query (view, query, maxresult) and, after compute, its outputs: the table
 * declarations and the in-memory result set. Callers set the inputs before calling compute. rs and
 * tableDeclarations stay null until compute has run, and if it throws, rs keeps its earlier value.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;

/**
 * 
 * One query result, unpacked into memory using compute(). Only for small result sets.
 *
 */
public class LimsContentQueryResult {
	public LimsView view;
	public int maxresult;
	public LimsResultSetMemory rs;
	
	public LimsQuery query;
	
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> tableDeclarations;
	
	public void compute(LimsTableManager limsManager) throws IOException {
		tableDeclarations=limsManager.getTableDeclarations();
		// maxresult is passed straight to naturalQuery along with the view and query.
		LimsResultSet q=limsManager.naturalQuery(view, query, maxresult);
		rs=new LimsResultSetMemory(q);
	}
	
}
