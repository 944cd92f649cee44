package org.pelretra.labnote.android.lims.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.lims.objects.LimsTableReference;

/**
 * Passed both ways through intents and saved instance state, so every field must stay
 * serializable.
 */
public class LimsViewSelectTablesActivityData implements Serializable {
	private static final long serialVersionUID = 1L;

	public LimsViewSelectTablesActivityData() {
	}

	/**
	 * If not null, set of available tables
	 */
	public Set<LimsTableReference> available;

	/**
	 * If not null, tables that list should reference to
	 */
	public LimsTableReference referencesTable;
	
	/**
	 * Selected tables
	 */
	public Set<LimsTableReference> selected = new HashSet<LimsTableReference>();
	
}
