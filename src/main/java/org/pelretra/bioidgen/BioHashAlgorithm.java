/*
 * Contract for a file hasher: init takes a feature string, computeForFile processes one file while
 * reporting through HashFeedback, and getHash and getSummaryName expose the outcome.
 */
package org.pelretra.bioidgen;

import java.io.File;
import java.io.IOException;

import org.pelretra.citeproclight.record.CitationValueHash;

public interface BioHashAlgorithm {
	public void init(String features) throws IOException;
	
	public boolean computeForFile(File f, HashFeedback achf);
	public CitationValueHash getHash();
	public String getSummaryName();
}
