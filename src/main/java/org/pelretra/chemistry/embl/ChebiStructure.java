/*
 * Data holder for one parsed structure; toCommonEntity copies its four fields into a new
 * ChemStructure.
 */
package org.pelretra.chemistry.embl;

import org.pelretra.chemistry.commonEntity.ChemStructure;

public class ChebiStructure {
	public String	structure;
	public Boolean	defaultStructure;
	public String	dimension;
	public String	type;
	public ChemStructure toCommonEntity() {
		ChemStructure s = new ChemStructure();
		s.structure = this.structure;
		s.defaultStructure = this.defaultStructure;
		s.dimension = this.dimension;
		s.type = this.type;
		return s;
	}
}
