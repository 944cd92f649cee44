/*
 * Data holder for one parsed synonym with its type and source.
 */
package org.pelretra.chemistry.embl;

public class ChebiSynonym {
	public String synonym;
	public String type;
	public String source;
}
