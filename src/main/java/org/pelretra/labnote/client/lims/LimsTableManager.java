package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

/**
 * An object the user or GUI can call into in order to access a table or query it.
 * 
 * 
 */
public interface LimsTableManager {
	/**
	 * Returns the values of one column of the given table.
	 */
	LimsResultSet columnQuery(LimsTableReference tableRef, LimsAttributeID columnName) throws IOException;

	/**
	 * maxHits is passed straight through to whichever backend answers the query.
	 */
	LimsResultSet naturalQuery(LimsView query, LimsQuery field, int maxHits) throws IOException;

	Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDeclarations();

	/**
	 * Returns null when no table with this reference is declared.
	 */
	DocumentObjectLimsTableDeclaration getTableDeclaration(LimsTableReference ref);
	Set<LimsTableReference> getTableNames();

	/**
	 * Returns the {@link LimsTableReference}s which have foreign keys that reference this table.
	 */
	Collection<LimsTableReference> getReferencingTables(LimsTableReference ref);
}
