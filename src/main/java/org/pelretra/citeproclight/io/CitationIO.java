/*
 * Reads a citation file into records by working out its format from the text, then handing it to a
 * line-by-line RIS reader or a position-scanning BibTeX reader. Both readers map format tags onto
 * CSL variable names through the three tables. They build authors with name() and dates with
 * date(), and return the records in file order. Broken structure raises an IOException instead of
 * skipping the entry.
 */
package org.pelretra.citeproclight.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueName;
import org.pelretra.citeproclight.record.CitationValueString;

/**
 * Reads citation files: RIS (lines "TY  - JOUR" .. "ER  -") and BibTeX (@article{key, title={..}, ..}).
 */
public class CitationIO {
	/**
	 * Rows are {RIS type, BibTeX entry type, CSL type}. An empty cell means that format has no
	 * such type, and the third column is what type() returns.
	 */
	private static final String[][] TYPES={
		{"JOUR", "article", "article-journal"}, {"BOOK", "book", "book"}, {"CHAP", "incollection", "chapter"},
		{"CONF", "inproceedings", "paper-conference"}, {"THES", "phdthesis", "thesis"}, {"", "mastersthesis", "thesis"},
		{"RPRT", "techreport", "report"}, {"DATA", "", "dataset"}, {"ELEC", "", "webpage"}};
	/**
	 * Maps a format tag to a CSL variable. Several tags can feed one variable; if two of them
	 * appear in one entry, the later one wins because put replaces the values.
	 */
	private static final String[][] RIS_FIELDS={
		{"TI", "title"}, {"T1", "title"}, {"JO", "container-title"}, {"JF", "container-title"}, {"T2", "container-title"},
		{"VL", "volume"}, {"IS", "issue"}, {"PB", "publisher"}, {"DO", "DOI"}, {"UR", "URL"}, {"AB", "abstract"}, {"SN", "ISSN"}};
	private static final String[][] BIB_FIELDS={
		{"title", "title"}, {"journal", "container-title"}, {"booktitle", "container-title"}, {"volume", "volume"},
		{"number", "issue"}, {"pages", "page"}, {"publisher", "publisher"}, {"doi", "DOI"}, {"url", "URL"},
		{"abstract", "abstract"}, {"issn", "ISSN"}, {"isbn", "ISBN"}};

	public static List<CitationRecord> readFile(File f) throws IOException {
		// Drops a byte order mark so that it cannot hide the leading @ or the first TY tag.
		String s=new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\uFEFF", "");
		// BibTeX is chosen when the first non-blank character is @. Otherwise RIS needs at least
		// one line that begins with TY, two spaces, a dash and a space.
		if(s.trim().startsWith("@"))
			return readBibtex(s);
		else if(Pattern.compile("^TY  - ", Pattern.MULTILINE).matcher(s).find())
			return readRIS(s);
		throw new IOException("Neither RIS nor BibTeX: "+f);
	}

	/**
	 * col picks the column to match, 0 for RIS and 1 for BibTeX, ignoring case. A type found in no
	 * row falls back to article.
	 */
	private static String type(int col, String t) {
		for(String[] row:TYPES)
			if(row[col].equalsIgnoreCase(t))
				return row[2];
		return "article";
	}

	/**
	 * Returns null for a tag outside the table, and callers use that to ignore the field.
	 */
	private static String field(String[][] map, String key) {
		for(String[] row:map)
			if(row[0].equalsIgnoreCase(key))
				return row[1];
		return null;
	}

	private static List<CitationRecord> readRIS(String s) throws IOException {
		List<CitationRecord> list=new ArrayList<CitationRecord>();
		CitationRecord rec=null;
		String sp=null, ep=null;
		for(String line:s.split("\r?\n")) {
			// Only lines with a two-character tag followed by two spaces and a dash count;
			// continuation and blank lines are skipped. A record is only added at ER, so an entry
			// still open at the end of the file is not returned.
			if(line.length()<5 || !line.substring(2, 5).equals("  -"))
				continue;
			String tag=line.substring(0, 2), value=line.substring(5).trim();
			if(tag.equals("TY")) {
				rec=new CitationRecord();
				rec.setType(type(0, value));
				// Start and end page stay apart until ER. For example, SP 10 with EP 19 gives page
				// 10-19, and SP 10 alone gives 10.
				sp=ep=null;
			} else if(rec==null) {
				throw new IOException("RIS tag before TY: "+line);
			} else if(tag.equals("ER")) {
				if(sp!=null)
					rec.put("page", new CitationValueString(ep==null ? sp : sp+"-"+ep));
				list.add(rec);
				rec=null;
			} else if(tag.equals("AU") || tag.equals("A1")) {
				rec.addAuthor(name(value));
			} else if(tag.equals("PY") || tag.equals("Y1") || tag.equals("DA")) {
				// A date such as 2019/05/14 or 2019-05 is split into year, month and day; date()
				// turns any missing part into 0.
				rec.put("issued", date(value.split("[/-]")));
			} else if(tag.equals("SP")) {
				sp=value;
			} else if(tag.equals("EP")) {
				ep=value;
			} else if(field(RIS_FIELDS, tag)!=null && !value.isEmpty()) {
				rec.put(field(RIS_FIELDS, tag), new CitationValueString(value));
			}
		}
		return list;
	}

	private static List<CitationRecord> readBibtex(String s) throws IOException {
		List<CitationRecord> list=new ArrayList<CitationRecord>();
		// Each match is an entry head such as @article{. pos moves past every consumed entry, so
		// the next search starts after it.
		Matcher m=Pattern.compile("@(\\w+)\\s*\\{").matcher(s);
		int pos=0;
		while(m.find(pos)) {
			String kind=m.group(1).toLowerCase();
			pos=m.end();
			// These blocks hold no record. pos-1 is their opening brace, so skip() jumps past the
			// whole braced block.
			if(kind.equals("comment") || kind.equals("string") || kind.equals("preamble")) {
				pos=skip(s, pos-1);
				continue;
			}
			// The citation key runs up to the first comma and is not kept.
			int comma=s.indexOf(',', pos);
			if(comma<0)
				throw new IOException("BibTeX entry without fields");
			pos=comma+1;
			Map<String, String> fields=new HashMap<String, String>();
			while(true) {
				// Matches optional whitespace and an optional "name =" prefix. The pattern can
				// match nothing, so lookingAt always succeeds and pos only moves over what it
				// consumed.
				Matcher f=Pattern.compile("\\s*(?:(\\w[\\w-]*)\\s*=\\s*)?").matcher(s).region(pos, s.length());
				f.lookingAt();
				pos=f.end();
				if(pos>=s.length())
					throw new IOException("Unterminated BibTeX entry");
				// With no field name, only a closing brace (end of entry) or a separating comma
				// may follow.
				if(f.group(1)==null) {
					if(s.charAt(pos)=='}') {
						pos++;
						break;
					} else if(s.charAt(pos)==',') {
						pos++;
						continue;
					}
					throw new IOException("Bad BibTeX at "+pos);
				}
				int end;
				// A value is a braced group, a quoted string (a quote inside braces does not end
				// it) or a bare token such as 2020 that ends at a comma, brace or whitespace.
				char c=s.charAt(pos);
				if(c=='{')
					end=skip(s, pos);
				else if(c=='"') {
					int depth=0;
					for(end=pos+1;end<s.length() && (s.charAt(end)!='"' || depth>0);end++)
						depth+=s.charAt(end)=='{' ? 1 : s.charAt(end)=='}' ? -1 : 0;
					// Running off the end sets end to 0 so that the check below reports it; an
					// empty bare token fails the same check.
					end=end<s.length() ? end+1 : 0;
				}
				else {
					Matcher v=Pattern.compile("[^,}\\s]*").matcher(s).region(pos, s.length());
					v.lookingAt();
					end=v.end();
				}
				if(end<=pos)
					throw new IOException("Unterminated BibTeX value");
				// Field names are lowercased, and a later duplicate overwrites an earlier one. The
				// value loses all braces and quotes and its whitespace runs collapse, so {The
				// {DNA} story} becomes The DNA story.
				fields.put(f.group(1).toLowerCase(), s.substring(pos, end).replaceAll("[{}\"]", "").replaceAll("\\s+", " ").trim());
				pos=end;
			}
			list.add(bibRecord(kind, fields));
		}
		return list;
	}

	/** Position after the brace group starting at pos. */
	private static int skip(String s, int pos) throws IOException {
		// Expects s.charAt(pos) to be the opening brace. The brace that brings depth back to 0 is
		// its match, and running out of text throws.
		int depth=0;
		for(int i=pos;i<s.length();i++) {
			if(s.charAt(i)=='{')
				depth++;
			else if(s.charAt(i)=='}' && --depth==0)
				return i+1;
		}
		throw new IOException("Unbalanced braces in BibTeX");
	}

	private static CitationRecord bibRecord(String kind, Map<String, String> fields) {
		CitationRecord rec=new CitationRecord();
		rec.setType(type(1, kind));
		for(Map.Entry<String, String> e:fields.entrySet()) {
			String var=field(BIB_FIELDS, e.getKey());
			// Every mapped value has -- turned into -, so a page range 10--19 becomes 10-19.
			if(var!=null)
				rec.put(var, new CitationValueString(e.getValue().replace("--", "-")));
		}
		// Authors are split on the word "and" with whitespace around it, and each part goes
		// through name() in order.
		if(fields.containsKey("author"))
			for(String a:fields.get("author").split("\\s+and\\s+"))
				rec.addAuthor(name(a));
		if(fields.containsKey("year")) {
			String month=fields.get("month");
			int mon=0;
			// The first three letters are looked up in the month string and mapped to 1..12: mar
			// is at index 6, and (6+3)/3 = 3. A name not found gives (-1+3)/3 = 0.
			if(month!=null && month.length()>=3)
				mon=("janfebmaraprmayjunjulaugsepoctnovdec".indexOf(month.substring(0, 3).toLowerCase())+3)/3;
			// A month shorter than three characters, such as 5, is passed on as written. With no
			// month at all the part is "0".
			rec.put("issued", date(new String[]{fields.get("year"), month!=null && month.length()<3 ? month : ""+mon}));
		}
		return rec;
	}

	/** "Surname, Forename" or "Forename Surname". */
	private static CitationValueName name(String s) {
		CitationValueName n=new CitationValueName();
		s=s.trim();
		// Without a comma the last word is the surname, so Jane Q. Doe gives surname Doe and
		// forename Jane Q.
		int comma=s.indexOf(','), space=s.lastIndexOf(' ');
		if(comma>=0) {
			n.surname=s.substring(0, comma).trim();
			n.forename=s.substring(comma+1).trim();
		} else if(space>=0) {
			n.surname=s.substring(space+1);
			n.forename=s.substring(0, space).trim();
		} else {
			n.surname=s;
		}
		// An empty forename, as from "Doe,", is stored as null.
		if(n.forename!=null && n.forename.isEmpty())
			n.forename=null;
		return n;
	}

	private static CitationValue date(String[] parts) {
		int[] p=new int[3];
		// Non-digits are stripped and a 0 is put in front so that an empty part parses as 0. Only
		// the first three parts are used, so {2019, 05} gives 2019, 5, 0.
		for(int i=0;i<parts.length && i<3;i++)
			p[i]=Integer.parseInt("0"+parts[i].replaceAll("\\D", ""));
		return new CitationValueDate(p[0], p[1], p[2]);
	}
}
