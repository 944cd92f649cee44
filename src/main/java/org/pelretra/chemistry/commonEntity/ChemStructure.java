/*
 * Data holder for one structure of a chemical entry and whether it is the default.
 */
package org.pelretra.chemistry.commonEntity;

public class ChemStructure {
	public String	structure;
	public Boolean	defaultStructure;
	public String	dimension;
	public String	type;
}
