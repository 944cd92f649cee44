/*
 * Holds the text of an R script as a document object. The text is written to and read from a
 * "script" child tuple and goes into full-text search. The object references no blobs and merges
 * three-way through its own merger. randomContent fills it with a small two-line script.
 */
package org.pelretra.labnote.client.docobject.script;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * An R script kept as plain text, stored as the tuple ("script", text).
 */
public class DocumentObjectScript extends DocumentObject implements Serializable {
	public String script = "";

	@Override
	public void fromTuple(TupleFormat xml) {
		// Takes argument 1 of the "script" child, which is the text that toTuple writes.
		script = xml.findTuple("script").getString(1);
	}

	@Override
	public void toTuple(TupleFormat xml) {
		xml.addElement(new TupleFormat("script", script));
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		sb.append(script);
	}

	/**
	 * A script holds only text, so it adds no blob ids.
	 */
	@Override
	public void getBlobReferences(Set<BlobID> ids) {
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectScriptMerger();
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		script = "x <- " + Math.random() + "\nprint(x)";
	}

	public boolean equals(Object obj) {
		// The cast runs only after documentObjectEquals has returned true, because &&
		// short-circuits.
		return documentObjectEquals(obj) && script.equals(((DocumentObjectScript) obj).script);
	}

	/**
	 * The script is merged as one field: the changed side wins, a conflict keeps A.
	 */
	public static class DocumentObjectScriptMerger extends DocumentObjectMerger<DocumentObjectScript> {
		@Override
		public DocumentObject merge(MergeReport report, DocumentObjectScript obA, DocumentObjectScript obB, DocumentObjectScript obRoot) {
			// The merged result is a new object that carries only the merged script text.
			DocumentObjectScript mergeOb = new DocumentObjectScript();
			mergeOb.script = DocumentMerging3way.mergeFields(report, "script", obA.script, obB.script, obRoot.script);
			return mergeOb;
		}
	}
}
