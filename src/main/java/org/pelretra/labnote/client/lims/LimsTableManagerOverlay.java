/*
 * Layers in-memory documents over another LimsTableManager so that the table declarations inside
 * them appear alongside the parent's. Declaration lookups merge the parent's map with every
 * DocumentObjectLimsTableDeclaration found in the overlay documents. Queries and referencing-table
 * lookups pass to the parent unchanged and so do not see overlay declarations.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

public class LimsTableManagerOverlay implements LimsTableManager {
	private LimsTableManager parent;
	
	/**
	 * Documents keyed by their ID; callers add or remove entries directly, and each declaration
	 * lookup rescans all of them.
	 */
	public HashMap<DocumentID, LabstoryDocument> overlay = new HashMap<DocumentID, LabstoryDocument>();
	
	public LimsTableManagerOverlay(LimsTableManager limsMgr) {
		this.parent = limsMgr;
	}

	@Override
	public LimsResultSet naturalQuery(LimsView query, LimsQuery field,
			int maxHits) throws IOException {
		return parent.naturalQuery(query, field, maxHits);
	}

	@Override
	public LimsResultSet columnQuery(LimsTableReference tableRef,
			LimsAttributeID columnName) throws IOException {
		return parent.columnQuery(tableRef, columnName);
	}
	
	@Override
	public Map<LimsTableReference, DocumentObjectLimsTableDeclaration> getTableDeclarations() {
		// Copies the parent map first, so an overlay declaration replaces a parent one whose
		// reference is equal.
		HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration> map = new HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration>(parent.getTableDeclarations());
		for (DocumentID id : overlay.keySet()) {
			LabstoryDocument doc = overlay.get(id);
			for (DocumentObject rawob : doc.getObjects()) {
				if (rawob instanceof DocumentObjectLimsTableDeclaration) {
					DocumentObjectLimsTableDeclaration decl = (DocumentObjectLimsTableDeclaration) rawob;
					// The reference is built from the overlay map's key and the declaration's
					// name, so each declaration is addressed as an object within that document.
					LimsTableReference ref = new LimsTableReference(new DocumentObjectID(id, decl.name));
					map.put(ref, decl);
				}
			}
		}
		return map;
	}

	@Override
	public Collection<LimsTableReference> getReferencingTables(
			LimsTableReference ref) {
		return parent.getReferencingTables(ref);
	}

	@Override
	public DocumentObjectLimsTableDeclaration getTableDeclaration(
			LimsTableReference ref) {
		return getTableDeclarations().get(ref);
	}

	@Override
	public Set<LimsTableReference> getTableNames() {
		return getTableDeclarations().keySet();
	}
}
