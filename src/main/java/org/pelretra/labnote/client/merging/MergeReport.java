/*
 * Collects conflict messages in order of arrival. getLog exposes them as a read-only view, and
 * mergeOK is true only while no message has been added.
 */
package org.pelretra.labnote.client.merging;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MergeReport implements Serializable {
	private LinkedList<String> log=new LinkedList<>();
	public void addConflictMessage(String msg) {
		log.add(msg);
	}
	public List<String> getLog() {
		return Collections.unmodifiableList(log);
	}
	public boolean mergeOK() {
		return log.isEmpty();
	}
}
