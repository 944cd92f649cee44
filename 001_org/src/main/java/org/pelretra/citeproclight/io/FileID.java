package org.pelretra.citeproclight.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.labnote.client.LabnoteUtil;

/**
 * The citation and hashes of a data file, kept beside it in NAME.fileid: the record as CSL JSON on
 * the first line, then one hash a line (algorithm, summary method, value, tab-separated).
 * (Minimal version written for the Qt client's compile; issue 7 owns this class.)
 */
public class FileID {

	private final File idFile;
	private CitationRecord record = new CitationRecord();
	private final List<CitationValueHash> hashes = new ArrayList<CitationValueHash>();

	public FileID(File dataFile) {
		idFile = new File(dataFile.getPath() + ".fileid");
	}

	/** The stored data of the file, or null if it has none. */
	public static FileID getDataForFile(File dataFile) throws IOException {
		FileID fid = new FileID(dataFile);
		if (!fid.idFile.exists())
			return null;
		String[] lines = LabnoteUtil.readFileToString(fid.idFile).split("\n");
		fid.record = JSONCSLReader.parse(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			String[] p = lines[i].split("\t");
			fid.hashes.add(new CitationValueHash(p[0], p[2], p[1]));
		}
		return fid;
	}

	public CitationRecord getCitationRecord() {
		return record;
	}

	public List<CitationValueHash> getHashes() {
		return hashes;
	}

	public void addHash(CitationValueHash h) {
		hashes.add(h);
	}

	public void saveIdFile() throws IOException {
		StringBuilder sb = new StringBuilder(JSONCSLWriter.write(record).toJSONString());
		for (CitationValueHash h : hashes)
			sb.append('\n').append(h.getHashAlgo()).append('\t').append(h.getSummaryMethod()).append('\t').append(h.getHashValueString());
		LabnoteUtil.writeStringToFile(idFile, sb.toString());
	}
}
