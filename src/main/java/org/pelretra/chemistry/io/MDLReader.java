/*
 * Parses a V2000 MDL molfile into a Molecule. It reads three header lines, then the counts line,
 * then one fixed-column line per atom and one per bond. Property lines follow until "M  END", and
 * any "M  CHG" entries among them replace charges set in the atom block. Malformed counts, atoms,
 * bond indices, versions or a missing end line raise IOException.
 */
package org.pelretra.chemistry.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;

public class MDLReader {

    /**
     * Parse a mol file from a reader.
     * 
     * @param is reader to get the mol file from
     * @return parsed molecule
     * @throws IOException if the file is malformed or cannot be read
     */
    public static Molecule parse(Reader is) throws IOException {
        Molecule mol = new Molecule();
        BufferedReader br = new BufferedReader(is);

        // On an empty reader readLine returns null and the following call throws
        // NullPointerException.
        String name = br.readLine();
        if (name.equals("$$$$")) {
        }
        // program and comment lines of the header are skipped
        br.readLine();
        br.readLine();
        String linecounts = br.readLine();

        // The counts line has fixed columns: atoms in 0-2, bonds in 3-5 and the version from
        // column 33 onward; for example "  5  4 ... V2000" gives 5 atoms and 4 bonds.
        int numAtom = Integer.parseInt(linecounts.substring(0, 3).trim());
        int numBond = Integer.parseInt(linecounts.substring(3, 6).trim());
        String mdlVersion = linecounts.substring(33);
        mdlVersion = mdlVersion.trim();

        if (!mdlVersion.equals("V2000")) {
            throw new IOException("Unsupported MDL version: " + mdlVersion);
        }

        for (int i = 0; i < numAtom; i++) {
            String line = br.readLine();
            Atom a = new Atom();
            // Coordinates take three 10-character fields in columns 0-29. The symbol sits in 31-33
            // and the charge code in 36-38, so columns 30, 34 and 35 are skipped.
            double x = Double.parseDouble(line.substring(0, 10).trim());
            double y = Double.parseDouble(line.substring(10, 20).trim());
            double z = Double.parseDouble(line.substring(20, 30).trim());
            a.setPosition(x, y, z);
            String elem = line.substring(31, 34).trim();
            if (elem.isEmpty())
                throw new IOException("Empty atom");
            int elNum = ElementData.atomicNumberFromSymbol(elem);
            a.setElem(elNum);
            int chargeMDL = Integer.parseInt(line.substring(36, 39).trim());

            // Charge codes map 1→+3, 2→+2, 3→+1, 5→-1, 6→-2 and 7→-3, so a code of 5 gives -1. A
            // code of 0, 4 or any other value leaves the atom's charge untouched.
            if (chargeMDL == 1) {
                a.setCharge(3);
            } else if (chargeMDL == 2) {
                a.setCharge(2);
            } else if (chargeMDL == 3) {
                a.setCharge(1);
            } else if (chargeMDL == 5) {
                a.setCharge(-1);
            } else if (chargeMDL == 6) {
                a.setCharge(-2);
            } else if (chargeMDL == 7) {
                a.setCharge(-3);
            }
            mol.addAtom(a);
        }
        for (int i = 0; i < numBond; i++) {
            String line = br.readLine();
            // Atom numbers in the file start at 1 and are made 0-based here.
            int begin = Integer.parseInt(line.substring(0, 3).trim()) - 1;
            int end = Integer.parseInt(line.substring(3, 6).trim()) - 1;
            int order = Integer.parseInt(line.substring(6, 9).trim());
            // Orders 0 and above 3 are read as single bonds.
            if (order == 0 || order > 3) {
                order = 1;// Todo: deal with proper meaning of these codes
            }
            // The range check keeps getAtom within the atoms added above.
            if (begin < 0 || begin >= numAtom || end < 0 || end >= numAtom)
                throw new IOException("Bad index in bond");

            Bond b = new Bond(mol.getAtom(begin), mol.getAtom(end), order);
            mol.addBond(b);
        }
        // Lines other than "M  CHG" and "M  END" are ignored, and reaching the end of input first
        // is an error.
        while (true) {
            String line = br.readLine();
            if (line == null) {
                throw new IOException("No proper end to file, expected M  END");
            }
            if (line.startsWith("M  CHG")) {
                // Each entry is 8 characters: 4 for the atom number and 4 for the charge. For "M
                // CHG  1   2  -1", the count is read from 6-8 as 1, the atom from 9-12 as 2 and
                // the charge from 13-16 as -1, so atom index 1 gets -1.
                int cnt = Integer.parseInt(
                        line.substring("M  CHG".length(), "M  CHG".length() + 3).trim());
                for (int i = 0; i < cnt; i++) {
                    int base = "M  CHG".length() + 3 + i * 8;
                    int index = Integer.parseInt(line.substring(base, base + 4).trim());
                    int charge =
                            Integer.parseInt(line.substring(base + 4, base + 4 + 4).trim());
                    Atom a = mol.getAtom(index - 1);

                    // This replaces any charge already set from the atom block's code.
                    a.setCharge(charge);
                }
            } else if (line.equals("M  END")) {
                return mol;
            }
        }
    }
}
