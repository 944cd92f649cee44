package org.pelretra.citeproclight.io;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueHash;

/**
 * Identity of a data file: a citation record whose "hash" variable holds hashes of the data,
 * kept as CSL-JSON in an id file beside it (data.fa gives data.fa.fileid).
 */
public class FileID {
	private final File idFile;
	private CitationRecord rec=new CitationRecord();

	public FileID(File dataFile) {
		// data.fa gives data.fa.fileid in the same folder.
		idFile=new File(dataFile.getPath()+".fileid");
	}

	/** The id saved beside the file, or null if it has none. */
	public static FileID getDataForFile(File dataFile) throws IOException {
		FileID fid=new FileID(dataFile);
		// Gives null rather than an empty FileID, so callers can tell that a file has no id.
		if(!fid.idFile.exists())
			return null;
		fid.rec=JSONCSLReader.parse(new String(Files.readAllBytes(fid.idFile.toPath()), StandardCharsets.UTF_8));
		return fid;
	}

	public CitationRecord getCitationRecord() {
		return rec;
	}

	public List<CitationValueHash> getHashes() {
		List<CitationValueHash> list=new ArrayList<CitationValueHash>();
		List<CitationValue> values=rec.getFields().get("hash");
		if(values!=null)
			for(CitationValue v:values)
				list.add((CitationValueHash)v);
		return list;
	}

	public void addHash(CitationValueHash h) {
		// Appends without checking for duplicates and replaces the stored list.
		List<CitationValue> values=new ArrayList<CitationValue>(getHashes());
		values.add(h);
		rec.put("hash", values.toArray(new CitationValue[values.size()]));
	}

	public void saveIdFile() throws IOException {
		StringWriter sw=new StringWriter();
		JSONCSLWriter.write(rec).writeJSONString(sw);
		// Overwrites the whole id file in UTF-8.
		Files.write(idFile.toPath(), sw.toString().getBytes(StandardCharsets.UTF_8));
	}
}
