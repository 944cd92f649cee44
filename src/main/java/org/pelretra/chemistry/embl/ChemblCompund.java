/*
 * Data holder for one compound's descriptors whose text form shows only its identifier.
 */
package org.pelretra.chemistry.embl;

import java.io.IOException;

public class ChemblCompund{
	public Double	acdLogd;
	public String	smiles;
	public Double	acdLogp;
	public Double	alogp;
	public String	chemblID;
	public String	stdInChiKey;
	public String	molecularFormula;
	public Double	molecularWeight;
	public String	synonyms;
	public String	preferredCompoundName;
	
	@Override
	public String toString(){
		return "Compound: " + chemblID;
	}
	
	/**
	 * Prints the result of one lookup by a fixed identifier, or the stack trace on IOException.
	 */
	public static void main( String[] args ){
		try {
			System.out.println(ChemblProvider.getCompundByChemblID("CHEMBL1"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
