package org.pelretra.labnote.client.docobject.chem;

import org.pelretra.chemistry.core.Molecule;

public class InsertionMol {
	public Molecule mol;
	
	/**
	 * What atom/bond to replace when inserting the molecule. Which of the atoms/bonds this is is dependent on what molecule this is used for
	 */
	public int replaceAtom=0;
	public int replaceBond=0;
	
	public InsertionMol() {
		mol=new Molecule();
	}

	public InsertionMol(Molecule mol) {
		this.mol=mol;
	}
	public InsertionMol(Molecule mol, int replaceAtom, int replaceBond) {
		this.mol=mol;
		this.replaceAtom=replaceAtom;
		this.replaceBond=replaceBond;
	}
	/**
	 * Copy constructor: builds a new Molecule, so attaching the copy, which moves its atoms and
	 * bonds, leaves the template as it was.
	 */
	public InsertionMol(InsertionMol m) {
		this.mol=new Molecule(m.mol);
		this.replaceAtom=m.replaceAtom;
		this.replaceBond=m.replaceBond;
	}
}
