/*
 * Holds one ChEBI entry as parsed by ChebiProvider and converts it to the common ChemEntity form,
 * turning each structure into a ChemStructure.
 */
package org.pelretra.chemistry.embl;

import java.util.LinkedList;
import java.util.List;

import org.pelretra.chemistry.commonEntity.ChemEntity;

public class ChebiEntity {
	public String	chebiId;
	public String	chebiAsciiName;
	public Double	searchScore;
	public Double	entityStar;
	public List<ChebiSynonym> synonyms = new LinkedList<ChebiSynonym>();
	
	public String definition;
	
	public String smiles;
	public String inchi;
	public String inchiKey;
	public Double charge;
	public Double mass;
	public String formulae;
	public String iupacName;
	
	public List<ChebiStructure> structures = new LinkedList<ChebiStructure>();
	
	/**
	 * Returns the first structure whose flag is Boolean true, skipping null flags; null when no
	 * structure qualifies.
	 */
	public ChebiStructure getDefaultStructure() {
		for ( ChebiStructure s : structures ){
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

	/**
	 * Copies each scalar field by reference into a new ChemEntity and converts each structure with
	 * ChebiStructure.toCommonEntity, keeping list order.
	 */
	public ChemEntity toCommonEntity() {
		ChemEntity ent = new ChemEntity();
		ent.chebiId = this.chebiId;
		ent.chebiAsciiName = this.chebiAsciiName;
		ent.searchScore = this.searchScore;
		ent.entityStar = this.entityStar;
		for (ChebiSynonym synonym : synonyms){
		}
		ent.definition = this.definition;
		ent.smiles = this.smiles;
		ent.inchi = this.inchi;
		ent.inchiKey = this.inchiKey;
		ent.charge = this.charge;
		ent.mass = this.mass;
		ent.formulae = this.formulae;
		ent.iupacName = this.iupacName;
		
		for (ChebiStructure s : structures){
			ent.structures.add(s.toCommonEntity());
		}
		return ent;
	}
}
