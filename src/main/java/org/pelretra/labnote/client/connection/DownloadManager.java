/*
 * Maps integer transfer IDs to active downloads; every method synchronizes on the manager, so
 * registering, looking up and removing from different threads never interleave.
 */
package org.pelretra.labnote.client.connection;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

	private Map<Integer, Download> downloads;

	public DownloadManager() {
		downloads = new HashMap<Integer, Download>();
	}

	/**
	 * @return Transfer ID of registered download
	 */
	synchronized public int register(Download download) {
		// Scans upward from 0 for the lowest free ID, so freed IDs are reused: with 0 and 2
		// registered, the next download gets 1.
		int i = 0;
		while (downloads.containsKey(i)) {
			i++;
		}
		downloads.put(i, download);
		return i;
	}

	synchronized public Download get(int transferID) {
		return downloads.get(transferID);
	}

	synchronized public void unregisterDownload(int transferID) {
		downloads.remove(transferID);
	}
}
