/*
 * Data holder for one synonym of a chemical entry, with its type and source.
 */
package org.pelretra.chemistry.commonEntity;

public class ChemSynonym {
	public String synonym;
	public String type;
	public String source;
}
