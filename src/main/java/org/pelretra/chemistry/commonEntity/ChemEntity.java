/*
 * Plain data holder for one chemical entry, with public fields for names, identifiers, properties,
 * synonyms and structures, and a lookup for the default structure.
 */
package org.pelretra.chemistry.commonEntity;

import java.util.LinkedList;
import java.util.List;

public class ChemEntity{
	public String	chebiId;
	public String	chebiAsciiName;
	public Double	searchScore;
	public Double	entityStar;
	public List<ChemSynonym> synonyms = new LinkedList<ChemSynonym>();
	
	public String definition;
	
	public String smiles;
	public String inchi;
	public String inchiKey;
	public Double charge;
	public Double mass;
	public String formulae;
	public String iupacName;
	
	public List<ChemStructure> structures = new LinkedList<ChemStructure>();
	
	/**
	 * Returns the first structure whose flag is Boolean true; structures with a null flag are
	 * skipped, and null comes back when none qualifies.
	 */
	public ChemStructure getDefaultStructure() {
		for ( ChemStructure s : structures ){
			if (s.defaultStructure!=null && s.defaultStructure){
				return s;
			}
		}
		return null;
	}
	
	@Override
	public String toString(){
		return chebiId + "  ascii:" + chebiAsciiName + "  iupac:" + iupacName;
	}
}
