package org.pelretra.bioidgen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.citeproclight.record.CitationValueHash;

/**
 * The hash algorithms that know data files. Each is tried on a file; those that read it fully
 * give a hash.
 */
public class BioHashRegistry {
	/** Digest algorithm passed to the hashes when the caller has no other wish. */
	public static String defaultAlgorithm="SHA-256";

	/** Gives one hash for each algorithm that took the file; none when cancelled. */
	public static List<CitationValueHash> computeHash(File f, String algorithm, HashFeedback feedback) throws IOException {
		List<CitationValueHash> list=new ArrayList<CitationValueHash>();
		for(BioHashAlgorithm h:new BioHashAlgorithm[]{new FastaHash()}) {
			// Each algorithm is initialised on every call, so no state carries over from an
			// earlier file.
			h.init(algorithm);
			if(h.computeForFile(f, feedback))
				list.add(h.getHash());
			// Checked after each algorithm; on cancel, hashes that were already computed are
			// dropped and an empty list is returned.
			if(feedback.shouldCancel())
				return new ArrayList<CitationValueHash>();
		}
		return list;
	}
}
