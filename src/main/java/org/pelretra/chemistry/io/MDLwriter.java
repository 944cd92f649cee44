/*
 * Writes a Molecule as a V2000 MDL molfile whose column layout matches what MDLReader parses. The
 * output is a three-line header, a counts line, one line per atom, one line per bond and "M  END".
 * Charges are written only as atom-block codes, the inverse of MDLReader's mapping, with no "M
 * CHG" lines. A charge outside -3 to +3 is therefore written as 0.
 */
package org.pelretra.chemistry.io;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Locale;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;

public class MDLwriter {

    /**
     * Padding with spaces after the String
     */
    private static String padSpaceAfter(String s, int len) {
        // Left-aligns s in a field of width len, and a longer string is kept whole rather than
        // cut.
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        for (int i = s.length(); i < len; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Right-aligns the number: pad(5, 3) gives "  5", while pad(1234, 3) gives "1234" and
     * overflows the field.
     */
    private String pad(int num, int len) {
        StringBuilder sb = new StringBuilder();
        String s = "" + num;
        for (int i = s.length(); i < len; i++) {
            sb.append(" ");
        }
        sb.append(s);
        return sb.toString();

    }

    private String pad3(int num) {
        return pad(num, 3);
    }

    public void write(Molecule m, Writer w) {
        // Nothing here flushes or closes the stream, so the caller must flush or close w.
        PrintWriter pw = new PrintWriter(w);
        pw.println();
        // The blank first line is the molecule name, and MDLReader skips the next two lines.
        pw.println("Labstory");
        pw.println();

        int numAtom = m.getAtomsCount();
        int numBond = m.getBondsCount();

        String mdlversion = "V2000";
        // Eleven 3-wide fields fill columns 0-32.
        String linecounts = "";
        linecounts += pad3(numAtom);
        linecounts += pad3(numBond);
        linecounts += pad3(0);// number of atom list
        linecounts += pad3(0);
        linecounts += pad3(0);
        linecounts += pad3(0);
        linecounts += pad3(0);
        linecounts += pad3(0);
        linecounts += pad3(0);
        linecounts += pad3(0);
        linecounts += pad3(999);
        // This space is column 33, where MDLReader starts reading the version.
        linecounts += " ";
        linecounts += mdlversion;
        pw.println(linecounts);

        // atom block
        for (Atom a : m.getAtoms()) {
            String line = "";
            // The mass difference is always written as 0.
            int massDifference = 0;
            int chargeMDL = 0;
            // A charge of -2, for example, becomes code 6, and any charge with no code becomes 0.
            if (a.getCharge() == 1) {
                chargeMDL = 3;
            } else if (a.getCharge() == 2) {
                chargeMDL = 2;
            } else if (a.getCharge() == 3) {
                chargeMDL = 1;
            } else if (a.getCharge() == -1) {
                chargeMDL = 5;
            } else if (a.getCharge() == -2) {
                chargeMDL = 6;
            } else if (a.getCharge() == -3) {
                chargeMDL = 7;
            }
            // Each coordinate fills 10 characters in columns 0-29, the columns MDLReader reads.
            line += formatCoordPos(a.getX());
            line += formatCoordPos(a.getY());
            line += formatCoordPos(a.getZ());
            // The space fills column 30, the symbol takes 31-33, the mass difference 34-35 and the
            // charge code 36-38.
            line += " ";
            line += padSpaceAfter(ElementData.symbol(a.getElementNum()), 3);
            line += pad(massDifference, 2);
            line += pad3(chargeMDL);
            pw.println(line);
        }

        // bond block
        for (Bond b : m.getBonds()) {
            String line = "";
            // Any order other than 1, 2 or 3 is written as 0, which MDLReader reads back as 1.
            int mdlorder = 0;
            if (b.getOrder() == 1) {
                mdlorder = 1;
            } else if (b.getOrder() == 2) {
                mdlorder = 2;
            } else if (b.getOrder() == 3) {
                mdlorder = 3;
            }
            line += pad3(getAtomIndex(m, b.getFrom()));
            line += pad3(getAtomIndex(m, b.getTo()));
            line += pad3(mdlorder);
            // Twelve zeros fill four more 3-wide fields.
            line += "000000000000";
            pw.println(line);
        }

        // end
        pw.println("M  END");
    }

    /**
     * Turns the molecule's 0-based atom index into the 1-based number the bond block uses.
     */
    private int getAtomIndex(Molecule mol, Atom a) {
        // TODO cache
        return mol.getAtomIndex(a) + 1;
    }

    private static String formatCoordPos(double p) {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale is, which
        // Double.parseDouble in MDLReader needs.
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        // With 4 integer digits, a negative value plus its sign still fills 10 characters. For
        // example 1.5 gives "00001.5000" and -1.5 gives "-0001.5000".
        if (p < 0) {
            nf.setMaximumIntegerDigits(4);
            nf.setMinimumIntegerDigits(4);
        } else {
            nf.setMaximumIntegerDigits(5);
            nf.setMinimumIntegerDigits(5);
        }
        nf.setMinimumFractionDigits(4);
        nf.setMaximumFractionDigits(4);
        // Without grouping no commas are inserted, so the field width stays fixed.
        nf.setGroupingUsed(false);
        return nf.format(p);
    }

}
