/*
 * Base for type-specific object mergers; each subclass implements merge for its own object type E.
 */
package org.pelretra.labnote.client.merging;

import org.apache.lucene.index.MergePolicy;
import org.pelretra.labnote.client.document.DocumentObject;

public abstract class DocumentObjectMerger<E extends DocumentObject>
{
	public abstract DocumentObject merge(MergeReport report, E a, E b, E root) throws MergePolicy.MergeException;

	/**
	 * Wrap the merging function
	 */
	@SuppressWarnings("unchecked")
	public DocumentObject mergeCast(MergeReport report, DocumentObject a, DocumentObject b, DocumentObject root) throws MergePolicy.MergeException
	{
		// These casts are unchecked under erasure, so a wrong object type fails only once the
		// subclass's merge is reached.
		return merge(report, (E)a, (E)b, (E)root);
	}

}
