/*
 * Serializable holder for one merge: setToMerge fills the document id, the root and the two
 * revision ids, and MergeActivity fills mergedDoc and report once the merge succeeds.
 */
package org.pelretra.labnote.android.revision;

import java.io.Serializable;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class MergeActivityData implements Serializable {
  public DocumentID documentID;
  public BlobID root, revA, revB;
  public LabstoryDocument mergedDoc;
  public MergeReport report;
  
  public void setToMerge(DocumentID documentID, BlobID root, BlobID ra, BlobID rb) {
    this.documentID = documentID;
    this.root = root;
    this.revA = ra;
    this.revB = rb;
  }
}
