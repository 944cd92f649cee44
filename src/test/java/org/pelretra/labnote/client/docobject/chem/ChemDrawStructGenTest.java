package org.pelretra.labnote.client.docobject.chem;

import static org.junit.Assert.*;

import org.junit.Test;
import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.Molecule;

public class ChemDrawStructGenTest {
	/**
	 * Distance in the plane between two atom centres.
	 */
	static double dist(Atom a, Atom b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	@Test
	public void ringsFusedAndAttachedLieApartWithEvenBonds() {
		// As ChemView builds a sketch: a benzene ring, a five-ring fused on its first bond from
		// outside (orientation false), a six-ring hung on atom 3 at 30 degrees.
		Molecule mol = ChemDrawStructGen.createMolHexDouble(1).mol;
		Bond shared = mol.getBond(0);
		ChemDrawStructGen.attachMoleculeReplaceBond(new InsertionMol(ChemDrawStructGen.createMolPenta(1)), mol, shared, 1, false);
		Atom a3 = mol.getAtom(3);
		ChemDrawStructGen.attachMoleculeAddBond(new InsertionMol(ChemDrawStructGen.createMolHex(1)), mol, a3, Math.PI / 6, 1);

		// The fused five-ring shares the two atoms of bond 0, so it adds 3 atoms and 4 bonds. The
		// attached six-ring adds 6 atoms and 6 ring bonds, plus 1 bond to atom 3.
		assertEquals(6 + 3 + 6, mol.getAtomsCount());
		assertEquals(6 + 4 + 6 + 1, mol.getBondsCount());
		// The size argument 1 makes every bond, shared or new, 1 long to within 1e-9.
		for (Bond b : mol.getBonds())
			assertEquals(1, dist(b.getFrom(), b.getTo()), 1e-9);
		// No two atoms may come closer than 0.9, so the rings lie apart rather than on top of each
		// other.
		for (int i = 0; i < mol.getAtomsCount(); i++)
			for (int j = i + 1; j < mol.getAtomsCount(); j++)
				assertTrue(i + " and " + j + " overlap", dist(mol.getAtom(i), mol.getAtom(j)) > 0.9);
	}
}
