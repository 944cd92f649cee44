/*
 * Supplies, for a table reference, the tables that reference it and its declaration;
 * LimsInsertTree implements it from its table manager.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import java.util.LinkedList;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public interface ForeignTableSource {
	LinkedList<LimsTableReference> getForeignTableRefs(LimsTableReference tableSrc);
	public DocumentObjectLimsTableDeclaration getTableDeclarationFor(LimsTableReference table);
}
