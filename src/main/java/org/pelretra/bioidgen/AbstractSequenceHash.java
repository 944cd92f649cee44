package org.pelretra.bioidgen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pelretra.citeproclight.record.CitationValueHash;

/**
 * Hash over a set of named sequences: each sequence is digested as its trimmed name, a newline
 * and its letters with lines trimmed; the hex digests are sorted and digested again. So the hash
 * does not depend on line wrapping or on the order of the sequences.
 */
public abstract class AbstractSequenceHash {
	private String algo;
	private MessageDigest md;
	private List<String> digests=new ArrayList<String>();
	private boolean open;

	/** Features name the digest algorithm, SHA-256 if empty. */
	public void init(String features) throws IOException {
		algo=features==null || features.isEmpty() ? "SHA-256" : features;
		try {
			md=MessageDigest.getInstance(algo);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		digests.clear();
		open=false;
	}

	protected void addSequenceName(String name) {
		// Closes the previous sequence first; digest() also resets md, so each name starts a fresh
		// per-sequence digest.
		endSequence();
		md.update((name.trim()+"\n").getBytes(StandardCharsets.UTF_8));
		open=true;
	}

	protected void addSequenceLetters(String letters) {
		// Only the ends of each chunk are trimmed, so line breaks and indentation do not change
		// the digest.
		md.update(letters.trim().getBytes(StandardCharsets.UTF_8));
		open=true;
	}

	private void endSequence() {
		if(open)
			digests.add(hex(md.digest()));
		open=false;
	}

	public CitationValueHash getHash() {
		endSequence();
		// Sorting the per-sequence hex digests makes the result independent of the order in which
		// sequences were added.
		Collections.sort(digests);
		for(String d:digests)
			md.update(d.getBytes(StandardCharsets.UTF_8));
		// md was reset by the last digest() call, so this final digest covers only the sorted hex
		// strings.
		return new CitationValueHash(algo, hex(md.digest()), getSummaryName());
	}

	public String getSummaryName() {
		return "sortedsequences";
	}

	private static String hex(byte[] b) {
		StringBuilder sb=new StringBuilder();
		for(byte x:b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
