/*
 * Holds one document's revision nodes keyed by ID, with each revision's derive list linking it to
 * the revisions it derives from. getNodesForDocument fills the map from local storage and, when
 * connected, from the server, then adds placeholders for absent derive targets. doNodeLayout gives
 * each node a level, its longest derive path from a head, and screen coordinates, which
 * nodeAtPoint and getBounds read. getOneCommonAncestor walks derive links from two revisions.
 */
package org.pelretra.labnote.client.revfile.revgraph;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

public class RevisionGraph {

	public HashMap<BlobID, RevisionGraphNode> mapIdNode = new HashMap<BlobID, RevisionGraphNode>();

	public Collection<RevisionGraphNode> nodes() {
		return mapIdNode.values();
	}

	public Collection<BlobID> blobs() {
		return mapIdNode.keySet();
	}

	/**
	 * A node covers its width centered on x horizontally and its height from y downward.
	 */
	public RevisionGraphNode nodeAtPoint(double x, double y) {
		for (RevisionGraphNode node : mapIdNode.values())
			if (x > node.x - node.width / 2 && x < node.x + node.width / 2
					&& y > node.y && y < node.y + node.height)
				return node;
		return null;
	}

	/**
	 * Maps each revision reachable through derive links from the heads to its shortest distance
	 * from them: a head gets 0 and its direct derive targets get 1. Each reached ID needs a node,
	 * which addMissingNodes supplies for absent targets.
	 */
	private Map<BlobID, Integer> getNodeLevels(Collection<BlobID> heads) {
		final Map<BlobID, Integer> nodeLevel = new HashMap<BlobID, Integer>();
		PriorityQueue<BlobID> qlevels = new PriorityQueue<BlobID>(10,
				new Comparator<BlobID>() {
					public int compare(BlobID o1, BlobID o2) {
						return Double.compare(nodeLevel.get(o1), nodeLevel
								.get(o2));
					}
				});

		for (BlobID id : heads) {
			nodeLevel.put(id, 0);
			qlevels.add(id);
		}

		while (!qlevels.isEmpty()) {

			BlobID thisNode = qlevels.poll();
			int thisLevel = nodeLevel.get(thisNode);

			for (BlobID parentID : mapIdNode.get(thisNode).rev.getDerives()) {
				// A shorter path lowers the stored level, and the node is queued again each time
				// it is reached.
				if (nodeLevel.containsKey(parentID))
					nodeLevel.put(parentID, Math.min(thisLevel + 1, nodeLevel
							.get(parentID)));
				else
					nodeLevel.put(parentID, thisLevel + 1);
				qlevels.add(parentID);
			}
		}
		return nodeLevel;
	}

	public void doNodeLayout() {

		PriorityQueue<RevisionGraphNode> qlevels = new PriorityQueue<RevisionGraphNode>(
				10, new Comparator<RevisionGraphNode>() {
					public int compare(RevisionGraphNode o1,
							RevisionGraphNode o2) {
						return Double.compare(o1.level, o2.level);
					}

				});

		for (BlobID id : getHeads()) {
			mapIdNode.get(id).level = 0;
			qlevels.add(mapIdNode.get(id));
		}

		while (!qlevels.isEmpty()) {

			RevisionGraphNode thisNode = qlevels.poll();

			for (BlobID id : thisNode.rev.getDerives()) {
				RevisionGraphNode parentNode = mapIdNode.get(id);
				if (parentNode != null) {
					// Max rather than min puts a derive target at least one level above every
					// reached node deriving from it; targets without a node are skipped.
					parentNode.level = Math.max(thisNode.level + 1,
							parentNode.level);
					qlevels.add(parentNode);
				}
			}
		}

		// Assign coordinates to nodes

		HashMap<Integer, Integer> levelCounts = new HashMap<Integer, Integer>();

		for (RevisionGraphNode node : mapIdNode.values()) {

			Integer count = levelCounts.get(node.level);
			if (count == null)
				count = 0;

			// Nodes of one level are spaced 400 apart in map iteration order, and each level sits
			// 150 higher; the third node at level 2 gets x 5800 and y 4700.
			node.x = count * 400 + 5000;
			node.y = 5000 - node.level * 150;

			count++;

			levelCounts.put(node.level, count);
		}

	}

	public void addLocalNodes(Map<BlobID, Revision> map) {
		addNodes(map, true, false);
	}

	public void addRemoteNodes(Map<BlobID, Revision> map) {
		addNodes(map, false, true);
	}

	/**
	 * An existing node keeps its Revision and only gains flags, so a revision found both locally
	 * and remotely ends up with both flags set.
	 */
	public void addNodes(Map<BlobID, Revision> map, boolean existsLocally,
			boolean existsRemote) {
		for (BlobID id : map.keySet())
			if (id != null) {
				RevisionGraphNode node = mapIdNode.get(id);
				if (node == null) {
					Revision rev = map.get(id);
					node = new RevisionGraphNode(rev);
					mapIdNode.put(id, node);
				}
				node.existsLocally |= existsLocally;
				node.existsRemote |= existsRemote;
			}
	}

	public void addMissingNodes() {
		Set<BlobID> derivedNodes = new HashSet<BlobID>();
		for (RevisionGraphNode node : mapIdNode.values())
			derivedNodes.addAll(node.rev.getDerives());
		derivedNodes.removeAll(mapIdNode.keySet());

		for (BlobID id : derivedNodes)
			if (id != null) {
				// Placeholders have no derives, so they become roots, and no storage flags, so
				// isNotStored is true for them.
				Revision rev = new Revision(id, 0, "unknown", "unknown",
						new LinkedList<BlobID>(), new LinkedList<BlobID>());
				RevisionGraphNode node = new RevisionGraphNode(rev);
				mapIdNode.put(id, node);
			}
	}

	public void setWorkingCopy(RevisionStatus revstat) {
		BlobID revid = revstat.getRevision();

		// A working-copy revision that is not yet stored gets a synthetic node deriving from the
		// status' derive list.
		if (!mapIdNode.containsKey(revid))
			if ( revid != null ) {
				Revision rev = new Revision(revid, System.currentTimeMillis(), "unnamed",
						"local", new LinkedList<BlobID>(), revstat.getDerives());
				RevisionGraphNode node = new RevisionGraphNode(rev);
				mapIdNode.put(revid, node);
			}

		RevisionGraphNode wcnode = mapIdNode.get(revid);
		if (wcnode != null)
			wcnode.workingCopy = true;
	}

	public Set<BlobID> getHeads() {
		Set<BlobID> allNodes = new HashSet<BlobID>(mapIdNode.keySet());
		for (BlobID id : mapIdNode.keySet())
			allNodes.removeAll(mapIdNode.get(id).rev.getDerives());
		return allNodes;
	}

	public BlobID getOneCommonAncestor(BlobID ra, BlobID rb) {

		Map<BlobID, Integer> levelsParentsA = getNodeLevels(Collections
				.singleton(ra));
		Map<BlobID, Integer> levelsParentsB = getNodeLevels(Collections
				.singleton(rb));

		// Removing both inputs stops either from being returned when one is an ancestor of the
		// other; retainAll on the key set view also drops map entries.
		levelsParentsA.remove(ra);
		levelsParentsA.remove(rb);

		levelsParentsA.keySet().retainAll(levelsParentsB.keySet());

		if (levelsParentsA.isEmpty())
			return null;
		else {

			// Picks the shared ancestor nearest ra, and the first in iteration order wins a tie.
			BlobID lowestID = levelsParentsA.keySet().iterator().next();
			int lowestLevel = levelsParentsA.get(lowestID);

			for (BlobID id : levelsParentsA.keySet())
				if (levelsParentsA.get(id) < lowestLevel) {
					lowestLevel = levelsParentsA.get(id);
					lowestID = id;
				}

			return lowestID;
		}
	}

	public RevisionGraphBounds getBounds() {
		// Bounds cover node x and y values only, ignoring width and height.
		if (!mapIdNode.isEmpty()) {

			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;

			for (RevisionGraphNode n : mapIdNode.values()) {
				minX = Math.min(minX, n.x);
				maxX = Math.max(maxX, n.x);
				minY = Math.min(minY, n.y);
				maxY = Math.max(maxY, n.y);
			}

			return new RevisionGraphBounds(minX, maxX, minY, maxY);
		} else
			return null;
	}

	public void getNodesForDocument(Client client, DocumentID id) throws IOException {
		
		mapIdNode.clear();
		
		// Get local revisions if they exist
		Map<BlobID, Revision> mapLocal = client.storage
				.getIdRevisionMap(id);
		if (mapLocal != null) {
			addLocalNodes(mapLocal);

			RevisionStatus rs = client.storage
					.getRevisionStatus(id);
			if (rs != null)
				setWorkingCopy(rs);
		}

		// Get remote revisions if they exist
		if (client.conn != null && client.conn.isReady()) {
			Map<BlobID, Revision> mapRemote = client.conn
					.downloadIdRevisionMap(id);
			addRemoteNodes(mapRemote);
		}

		// Add placeholder nodes for derived revisions that are not present
		addMissingNodes();
		
	}

	public RevisionGraphNode getNode(BlobID id) {
		return mapIdNode.get(id);
	}
	
}
