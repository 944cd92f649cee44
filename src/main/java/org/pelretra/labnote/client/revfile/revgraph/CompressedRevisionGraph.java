/*
 * Converts revision IDs and their derive links to and from a compact space-separated string,
 * keeping whichever form it was built from and producing the other on first use. encode writes a
 * version token 1, the IDs, a #, then for each revision the list positions of the revisions it
 * derives from, each group closed by #. decode rebuilds Revisions from that string.
 * putRevisionGraph merges the decoded revisions into a RevisionGraph as local or remote nodes.
 */
package org.pelretra.labnote.client.revfile.revgraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;

import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;

public class CompressedRevisionGraph {

	private ArrayList<Revision> revisionList;
	/**
	 * Cached encoded form; once set it is not rebuilt, so it reflects revisionList as of the first
	 * encode.
	 */
	private String revTreeString;

	public CompressedRevisionGraph(RevisionFile f) throws IOException {
		revisionList = new ArrayList<Revision>();
		for (BlobID id : f.getRevisionIDs())
			revisionList.add(f.getRevision(id));
	}

	public CompressedRevisionGraph() {
		revisionList = new ArrayList<Revision>();
	}

	public CompressedRevisionGraph(String s) {
		revTreeString = s;
	}

	public CompressedRevisionGraph(Collection<Revision> values) {
		revisionList = new ArrayList<Revision>();
		revisionList.addAll(values);
	}

	private void encode() {
		if (revTreeString == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("1 ");

			HashMap<BlobID, Integer> indexes = new HashMap<BlobID, Integer>();
			int i = 0;

			// Add all revision indexes. The index of a revision
			// corresponds to its position in this list.
			for (Revision rev : revisionList) {
				sb.append(rev.getCurrentRevision().toString());
				sb.append(" ");
				indexes.put(rev.getCurrentRevision(), i++);
			}

			// Example: A with no derives and B deriving from A give "1 A B # # 0 # ", where 0 is
			// A's position in the list.
			sb.append("# ");

			// Add revision dependencies for each revision
			for (Revision rev : revisionList) {
				for (BlobID dependOn : rev.getDerives()) {
					// A derive not in the list (a deleted revision) has no index and is left out.
					if (!indexes.containsKey(dependOn))
						continue;
					sb.append(indexes.get(dependOn));
					sb.append(" ");
				}
				sb.append("# ");
			}

			revTreeString = sb.toString();
		}
	}

	private void decode() {
		try {
			if (revisionList == null) {
				revisionList = new ArrayList<Revision>();
				StringTokenizer stok = new StringTokenizer(revTreeString, " ");
				// The leading token must be 1; any other value leaves revisionList empty and
				// prints the string.
				if (stok.nextToken().equals("1")) {
					LinkedList<BlobID> avail = new LinkedList<BlobID>();

					while (true) {
						String next = stok.nextToken();
						if (next.equals("#"))
							break;
						avail.add(new BlobID(next));
					}

					for (BlobID curRev : avail) {

						LinkedList<BlobID> dep = new LinkedList<BlobID>();
						String next;
						
						while (true) {
							next = stok.nextToken();
							if (next.equals("#"))
								break;
							// Each index is resolved to the ID at that position in the list read
							// before the first #.
							dep.add(avail.get(Integer.parseInt(next)));
						}

						// Decoded revisions carry timestamp 0, an empty committer and device, and
						// no files; only the ID and derive links come from the string.
						revisionList.add(new Revision(curRev, 0, "", "",
								new LinkedList<BlobID>(), dep));
					}
				} else
					System.out.println("Bad revgraph string:" + revTreeString);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void putRevisionGraph(RevisionGraph g, boolean isLocal) {
		decode();
		for (Revision rev : revisionList) {
			RevisionGraphNode n = g.getNode(rev.getCurrentRevision());
			// A new node is marked present only on the side given by isLocal, while an existing
			// node keeps its other flag and gains this one.
			if (n == null) {
				n = new RevisionGraphNode(rev);
				n.existsLocally = isLocal;
				n.existsRemote = !isLocal;
				g.mapIdNode.put(rev.getCurrentRevision(), n);
			} else if (isLocal)
				n.existsLocally = true;
			else
				n.existsRemote = true;
		}
	}

	public String getCompressedString() {
		encode();
		return revTreeString;
	}

	public Revision getRevision(BlobID currentID) {
		decode();
		for ( Revision rev : revisionList )
			if ( rev.getCurrentRevision().equals(currentID) ) return rev;
		return null;
	}

	public Set<BlobID> getRevisionIDs() {
		decode();
		HashSet<BlobID> set = new HashSet<BlobID>();
		for ( Revision rev : revisionList ) set.add(rev.getCurrentRevision());
		return Collections.unmodifiableSet(set);
	}

}
