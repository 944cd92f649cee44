/*
 * One revision in a RevisionGraph with its storage flags, working-copy mark, layout level, and
 * drawing position and size.
 */
package org.pelretra.labnote.client.revfile.revgraph;

import org.pelretra.labnote.client.revfile.Revision;

public class RevisionGraphNode {

	public boolean existsLocally, existsRemote, workingCopy;
	public Revision rev;
	public double x, y, width, height;
	public int level = 0;

	public RevisionGraphNode(Revision rev) {
		this.rev = rev;
	}
	
	public boolean isNotStored() {
		return !(existsLocally || existsRemote);
	}

}
