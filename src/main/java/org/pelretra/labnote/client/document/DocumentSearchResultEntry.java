/*
 * Represents one search hit: its DocumentInfo, a score, whether the document exists locally and
 * remotely, and a revision graph. combine fills all of these from a local and a remote hit, using
 * the local document and score when both exist. isConflict reads the graph's heads, building the
 * graph from doc alone if combine was never called.
 */
package org.pelretra.labnote.client.document;

import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;

public class DocumentSearchResultEntry {
    public DocumentInfo doc;
    public float score;

    public Exists existLocal;
    public Exists existRemote;

    // the combined graph of the local doc and the remote doc
    public RevisionGraph rg;

    /**
     * PARTIAL marks a side that holds some, but not all, of the revisions seen on the other side.
     */
    public enum Exists {
        NO, YES, PARTIAL;

        public static Exists randomInstance() {
            // NO has probability 0.33; YES and PARTIAL each get half of the rest, about 0.335.
            return Math.random() < .33 ? NO : (Math.random() < .5 ? YES : PARTIAL);
        }
    }

    public String toString() {
        return "(" + doc.toString() + "  score: " + score + ")";
    }


    /**
     * When the document sits at the uncommitted revision BlobID.ZERO, a pseudo-revision ZERO that
     * derives from the status's derives list is added. This lets the working copy appear as a
     * graph node. The null check means only the first caller adds it.
     */
    private void addWorkingCopy(DocumentInfo docInfo) {
        if (LabnoteUtil.equalsNull(docInfo.revstatus.getRevision(), BlobID.ZERO) && rg.getNode(BlobID.ZERO) == null) {
            Revision rev = new Revision(BlobID.ZERO, 0, "", "", new LinkedList<BlobID>(), docInfo.revstatus.getDerives());
            RevisionGraphNode n = new RevisionGraphNode(rev);
            rg.mapIdNode.put(rev.getCurrentRevision(), n);
        }
    }


    /**
     * At least one argument must be non-null; with both null the call reaches remote.doc and
     * fails.
     */
    public void combine(DocumentSearchResultEntry local, DocumentSearchResultEntry remote) {
        rg = new RevisionGraph();
        if (local != null) {
            local.doc.revstatus.getRevGraph().putRevisionGraph(rg, true);
            addWorkingCopy(local.doc);
        }
        if (remote != null) {
            remote.doc.revstatus.getRevGraph().putRevisionGraph(rg, false);
            addWorkingCopy(remote.doc);
        }

        if (local == null) {
            existLocal = Exists.NO;
            existRemote = Exists.YES;
            doc = remote.doc;
            score = remote.score;
        } else if (remote == null) {
            existLocal = Exists.YES;
            existRemote = Exists.NO;
            doc = local.doc;
            score = local.score;
        } else {
            doc = local.doc;
            score = local.score;
            Set<BlobID> revLocal = local.doc.revstatus.getAvailableRevisions();
            Set<BlobID> revRemote = remote.doc.revstatus.getAvailableRevisions();
            System.out.println("local: " + revLocal);
            System.out.println("remote: " + revRemote);
            // This compares the sets of available revisions. For example, local {a,b} against
            // remote {a} gives YES locally and PARTIAL remotely, while {a} against {b} gives
            // PARTIAL on both sides.
            if (revLocal.equals(revRemote)) {
                // which one we use is not important
                existLocal = Exists.YES;
                existRemote = Exists.YES;
            } else if (revLocal.containsAll(revRemote)) {
                existLocal = Exists.YES;
                existRemote = Exists.PARTIAL;
            } else if (revRemote.containsAll(revLocal)) {
                existLocal = Exists.PARTIAL;
                existRemote = Exists.YES;
            } else {
                existLocal = Exists.PARTIAL;
                existRemote = Exists.PARTIAL;
            }
        }
    }


    public static DocumentSearchResultEntry randomInstance() {
        DocumentSearchResultEntry e = new DocumentSearchResultEntry();
        e.score = (float)Math.random();
        e.doc = DocumentInfo.randomInstance();
        e.existLocal = Exists.randomInstance();
        e.existRemote = Exists.randomInstance();
        return e;
    }


    /**
     * Any head count other than exactly one, including zero, reports a conflict.
     */
    public boolean isConflict() {
        boolean result = true;
        if (rg == null) {
            rg = new RevisionGraph();
            doc.revstatus.getRevGraph().putRevisionGraph(rg, true);
            addWorkingCopy(doc);
        }
        if (rg.getHeads().size() == 1) {
            // no conflict
            result = false;
        }
        return result;
    }
}
