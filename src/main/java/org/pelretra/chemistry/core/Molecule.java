/*
 * Holds a molecule as ordered lists of atoms and bonds plus string metadata. Bonds refer to atom
 * objects, so the copy constructor builds new atoms first and maps each old atom to its copy
 * before rebuilding bonds, while shallowCopy shares the other molecule's objects. The atom and
 * bond getters return the live lists.
 */
package org.pelretra.chemistry.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Molecule {
	
	private ArrayList<Atom> atoms;
	private ArrayList<Bond> bonds;
	
	/** Free-text key/value metadata assigned to this molecule.
	 */
	private HashMap<String,String> metadata;
	
	
	public Molecule(){
		metadata = new HashMap<String,String>();
		atoms = new ArrayList<Atom>();
		bonds = new ArrayList<Bond>();
	}
	
	/** Creates an independent (not sharing Atoms & Bond!) new copy of
	 *  the molecule.
	 */
	public Molecule(Molecule mol) {
		this();
		// Keyed by the source atom so each bond can be pointed at the copies of its endpoints; an
		// endpoint not in mol's atom list maps to null.
		HashMap<Atom, Atom> mapAtom = new HashMap<Atom,Atom>(); 
		for (Atom a : mol.atoms){
			Atom newa = new Atom(a);
			mapAtom.put(a, newa);
			addAtom(newa);
			
		}
		for (Bond b : mol.bonds){
			Bond newb = new Bond(mapAtom.get(b.getFrom()),mapAtom.get(b.getTo()));
			newb.copyProperties(b);
			addBond(newb);
		}
	}

	/**
	 * Appends the other molecule's atom and bond objects without copying, so both molecules share
	 * them; current entries are kept.
	 */
	public void shallowCopy(Molecule mol) {
		atoms.addAll(mol.atoms);
		bonds.addAll(mol.bonds);
	}

	public void addAtom(Atom a) {
		atoms.add(a);
	}
	public Atom getAtom(int index){
		return atoms.get(index);
	}

	public void addBond(Bond bond) {
		bonds.add(bond);
	}
	
	public Collection<Bond> getBonds(){
		return bonds;
	}

	public void setMetadata(String key, String value) {
		metadata.put(key, value);
	}

	public Collection<Atom> getAtoms() {
		return atoms;
	}

	public int getAtomsCount() { return atoms.size(); }
	public int getBondsCount() { return bonds.size(); }
	public Bond getBond(int i) { return bonds.get(i); }

	public void translate(double dx, double dy, double dz) {
		for ( int i = 0; i<getAtomsCount(); i++){
			getAtom(i).translate(dx,dy,dz);
		}
		
	}

	public void removeBond(Bond b) {
		bonds.remove(b);
	}

	/**
	 * Bonds that reference the removed atom stay in the bond list.
	 */
	public void removeAtom(Atom a) {
		atoms.remove(a);
	}

	public int getAtomIndex(Atom a) {
		return atoms.indexOf(a);
	}
	
	
	
	
	
}
