/*
 * Reads and writes a Molecule through a File, choosing the format from the file name. Only names
 * ending in ".mdl" are handled, by MDLReader and MDLwriter, and any other name throws IOException.
 * The maps pair file endings with format names.
 */
package org.pelretra.chemistry.io;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeMap;

import org.pelretra.chemistry.core.Molecule;

/**
 * This Class provides convenient write() and read() facilities
 */
public class CommonMoleculeIO {

    /**
     * read and write test the ".mdl" suffix themselves, so an entry added here does not make them
     * accept a new ending.
     */
    public static TreeMap<String, String> knownImportFileEndings = new TreeMap<String, String>();
    public static TreeMap<String, String> knownExportFileEndings = new TreeMap<String, String>();
    
    static {
    	// Todo: extend
        knownImportFileEndings.put("mdl", "MDL molfile");
        
        knownExportFileEndings.put("mdl", "MDL molfile");
    }

    public Molecule read(File f) throws IOException {
        // The suffix test is case-sensitive, so "a.MDL" is rejected.
        if (!f.getName().endsWith(".mdl")) {
            throw new IOException("Unhandled file format");
        }
        FileReader r = new FileReader(f);
        Molecule m = MDLReader.parse(r);
        r.close();
        return m;
    }

    public void write(Molecule m, File f) throws IOException {
        if (!f.getName().endsWith(".mdl")) {
            throw new IOException("Unhandled file format");
        }
        FileWriter w = new FileWriter(f);
        new MDLwriter().write(m, w);
        w.close();
    }
}
