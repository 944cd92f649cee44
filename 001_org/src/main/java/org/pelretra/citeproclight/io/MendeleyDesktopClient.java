package org.pelretra.citeproclight.io;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.citeproclight.record.CitationRecord;

/**
 * Asks Mendeley Desktop for citations. (Minimal version written for the Qt client's compile: no Mendeley here; issue 7 owns this class.)
 */
public class MendeleyDesktopClient {

	public static LinkedList<CitationRecord> openCitationChooser() throws IOException {
		throw new IOException("Mendeley Desktop is not available");
	}
}
