/*
 * Wraps another LimsTableManager and forwards every query and declaration lookup to it unchanged,
 * so its results are exactly those of the parent.
 */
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

public class LimsTableManagerNewDecl implements LimsTableManager {
	/**
	 * The manager that all six interface methods delegate to; it is set once in the constructor.
	 */
	private LimsTableManager parent;

	/**
	 * The wrapped manager is stored as given; a null argument would fail only on the first
	 * forwarded call.
	 */
	public LimsTableManagerNewDecl(LimsTableManager limsMgr) {
		this.parent = limsMgr;
	}

	@Override
	public LimsResultSet naturalQuery(LimsView query, LimsQuery field,
			int maxHits) throws IOException {
		return parent.naturalQuery(query, field, maxHits);
	}

	@Override
	public LimsResultSet columnQuery(LimsTableReference tableRef, LimsAttributeID columnName) throws IOException {
		return parent.columnQuery(tableRef, columnName);
	}
	
	@Override
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDeclarations() {
		return parent.getTableDeclarations();
	}

	@Override
	public Collection<LimsTableReference> getReferencingTables(
			LimsTableReference ref) {
		return parent.getReferencingTables(ref);
	}

	@Override
	public DocumentObjectLimsTableDeclaration getTableDeclaration(
			LimsTableReference ref) {
		return parent.getTableDeclaration(ref);
	}

	@Override
	public Set<LimsTableReference> getTableNames() {
		return parent.getTableNames();
	}
}
