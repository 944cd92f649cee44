package org.pelretra.labnote.client.docobject.chem;

/**
 * Constants and utility for chemdraw typesetting
 *
 */
public class ChemDrawUtil {
	//TODO calculate correct normal bond line distance
	static public double normalBondLength=1;
}
