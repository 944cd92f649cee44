package org.pelretra.citeproclight.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.LabnoteUtil;

/**
 * Reads citation files. (Minimal version written for the Qt client's compile: CSL JSON only; issue 7 owns this class.)
 */
public class CitationIO {

	public static List<CitationRecord> readFile(File f) throws IOException {
		List<CitationRecord> l = new ArrayList<CitationRecord>();
		l.add(JSONCSLReader.parse(LabnoteUtil.readFileToString(f)));
		return l;
	}
}
