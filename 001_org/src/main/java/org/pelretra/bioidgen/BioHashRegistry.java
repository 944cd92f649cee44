package org.pelretra.bioidgen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.citeproclight.record.CitationValueHash;

/**
 * Hashes data files for citing them. (Minimal version written for the Qt client's compile: a digest of the whole file; issue 7 owns this class.)
 */
public class BioHashRegistry {

	public static String defaultAlgorithm = "SHA-256";

	/** The file's digest; an empty list if the feedback cancels. */
	public static List<CitationValueHash> computeHash(File f, String algorithm, HashFeedback feedback) throws IOException {
		List<CitationValueHash> l = new ArrayList<CitationValueHash>();
		try (InputStream is = new FileInputStream(f)) {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] buf = new byte[65536];
			long done = 0;
			for (int n; (n = is.read(buf)) > 0;) {
				if (feedback.shouldCancel())
					return l;
				md.update(buf, 0, n);
				done += n;
				feedback.progress(100.0 * done / Math.max(1, f.length()));
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest())
				hex.append(String.format("%02x", b));
			l.add(new CitationValueHash(algorithm, hex.toString(), "file"));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return l;
	}
}
