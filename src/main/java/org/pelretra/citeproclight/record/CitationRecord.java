package org.pelretra.citeproclight.record;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A CSL item: a type and, for each CSL variable name, a list of values.
 */
public class CitationRecord implements Serializable {
	private String type;
	/**
	 * A TreeMap keeps variables sorted by name, so JSON output, toString and iteration order are
	 * stable.
	 */
	private final TreeMap<String, List<CitationValue>> fields=new TreeMap<String, List<CitationValue>>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type=type;
	}

	/** Replaces the values of a variable. */
	public void put(String var, CitationValue... values) {
		// The values are copied into a fresh list, so addAuthor can append and the caller's array
		// is not shared.
		fields.put(var, new ArrayList<CitationValue>(Arrays.asList(values)));
	}

	/**
	 * Appends, where put replaces.
	 */
	public void addAuthor(CitationValueName name) {
		List<CitationValue> list=fields.get("author");
		if(list==null)
			fields.put("author", list=new ArrayList<CitationValue>());
		list.add(name);
	}

	/** Variables in name order. */
	public Map<String, List<CitationValue>> getFields() {
		// Only the map is read-only; the lists inside are the record's own.
		return Collections.unmodifiableMap(fields);
	}

	/** Web pages for the record, by label: its URL, DOI and PubMed ID. */
	public Map<String, URL> getViewingURL() {
		Map<String, URL> m=new LinkedHashMap<String, URL>();
		// Only the first value is used, trimmed; entries come in the order URL, DOI, PMID, and a
		// malformed URL is skipped.
		addURL(m, "URL", "", "");
		addURL(m, "DOI", "https://doi.org/", "");
		// The PubMed ID is followed by a trailing slash.
		addURL(m, "PMID", "https://pubmed.ncbi.nlm.nih.gov/", "/");
		return m;
	}

	private void addURL(Map<String, URL> m, String var, String prefix, String suffix) {
		List<CitationValue> list=fields.get(var);
		if(list!=null && !list.isEmpty()) {
			try {
				m.put(var, new URL(prefix+list.get(0).toString().trim()+suffix));
			} catch (MalformedURLException e) {
				// not viewable
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CitationRecord))
			return false;
		CitationRecord o=(CitationRecord)obj;
		return Objects.equals(type, o.type) && fields.equals(o.fields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, fields);
	}

	@Override
	public String toString() {
		return type+fields;
	}
}
