/*
 * Fetches compound records as XML from an HTTP web service and turns them into ChemblCompund
 * objects. Each lookup method appends a path segment and an identifier to base(), then passes the
 * URL to xmlFromHttp. xmlFromHttp adds any query parameters, issues a GET, follows at most one
 * redirect and parses the response body into a JDOM Document. parseCompound copies a compound
 * element's children into fields, and parseCompoundList applies it to each child of a root
 * element.
 */
package org.pelretra.chemistry.embl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * interface to the Chembl HTTP provider to download chemical structures.
 * 
 */
public class ChemblProvider {

	public static Document xmlFromHttp(String url) throws IOException {
		// With an empty map the query loop never runs, so the URL is requested exactly as given.
		return xmlFromHttp(url, new HashMap<String, String>());
	}

	/**
	 * Parameters appear in the map's iteration order, so a HashMap gives no fixed order; for
	 * example "a" with {x: "1 2"} becomes "a?x=1+2", because URLEncoder turns spaces into plus
	 * signs.
	 */
	public static Document xmlFromHttp(String url, Map<String, String> args)
			throws IOException {

		// keys are appended as given unless encodeKey is set; values are
		// always URL-encoded
		boolean encodeKey = false;
		// The first key gets '?' and every later key gets '&'.
		boolean first = true;
		try {
			for (String key : args.keySet()) {
				if (first)
					url += "?";
				else
					url += "&";
				first = false;
				if (encodeKey)
					url += URLEncoder.encode(key, "utf-8") + "="
							+ URLEncoder.encode(args.get(key), "utf-8");
				else
					url += key + "=" + URLEncoder.encode(args.get(key), "utf-8");
			}
			URL obj = new URL(url);
			System.out.println(obj);
			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

			conn.setRequestMethod("GET");
			// getResponseCode sends the request, so the status is known only after this call.
			int status = conn.getResponseCode();
			if (status != 200) {
				// follow a single redirect
				if (status == 302 || status == 301 || status == 303) {
					// Only one hop is followed; if the new connection also redirects, the check
					// below sees a non-200 code and throws.
					String newUrl = conn.getHeaderField("Location");
					conn.disconnect();
					conn = (HttpURLConnection) new URL(newUrl).openConnection();
				}
			}

			// The message names the first URL, not the redirect target.
			if (conn.getResponseCode() != 200) {
				throw new IOException("Failed : HTTP error code : "
						+ conn.getResponseCode() + " for " + obj);
			}

			// The body is read before disconnect, because the stream is unusable afterwards.
			Document doc = LabnoteUtil.readXML(conn.getInputStream());
			conn.disconnect();
			return doc;
		} catch (Exception e) {
			// Every failure, including the IOException for a bad status above, comes back as an
			// IOException that wraps the original as its cause.
			throw new IOException(e);
		}
	}

	/**
	 * A missing element passes through as null, while text that is not a number throws
	 * NumberFormatException.
	 */
	public static Double parseDouble(String n) {
		if (n == null)
			return null;
		return Double.parseDouble(n);
	}

	/**
	 * getChildText looks only at direct children and returns null for an absent one, so missing
	 * fields stay null rather than failing.
	 */
	public static ChemblCompund parseCompound(Element root) throws IOException {
		ChemblCompund c = new ChemblCompund();
		c.chemblID = root.getChildText("chemblId");
		c.molecularFormula = root.getChildText("molecularFormula");
		c.stdInChiKey = root.getChildText("stdInChiKey");
		c.molecularWeight = parseDouble(root.getChildText("molecularWeight"));
		c.molecularFormula = root.getChildText("molecularFormula");
		c.preferredCompoundName = root.getChildText("preferredCompoundName");
		c.synonyms = root.getChildText("synonyms");
		c.alogp = parseDouble(root.getChildText("alogp"));
		c.acdLogp = parseDouble(root.getChildText("acdLogp"));
		c.acdLogd = parseDouble(root.getChildText("acdLogd"));
		// Like the other fields, a missing smiles element leaves the field null.
		c.smiles = root.getChild("smiles") == null ? null : root.getChild("smiles").getValue();
		// TODO inchi
		return c;
	}

	public static List<ChemblCompund> parseCompoundList(Element root)
			throws IOException {
		LinkedList<ChemblCompund> list = new LinkedList<ChemblCompund>();
		// Every direct child is parsed as a compound whatever its element name, and an empty root
		// yields an empty list.
		for (Element e : root.getChildren()) {
			list.add(parseCompound(e));
		}
		return list;
	}

	/** The service's base address; the system property chembl.url points it elsewhere. */
	static String base() {
		// Callers append path segments directly, so an override must end with '/'.
		return System.getProperty("chembl.url", "https://www.ebi.ac.uk/chemblws/compounds/");
	}

	/**
	 * Retrieve compounds with the same SMILES.
	 */
	public static List<ChemblCompund> getCompoundsBySmiles(String smiles)
			throws IOException {
		String base = base() + "smiles/";
		// The SMILES is form-encoded into one path segment; for example "C=O" becomes "C%3DO".
		Document doc = xmlFromHttp(base + URLEncoder.encode(smiles, "utf-8"));
		return parseCompoundList(doc.getRootElement());
	}

	/**
	 * Retrieve molecules containing this sub-SMILEs
	 */
	public static List<ChemblCompund> getCompoundsContainingSmiles(String smiles)
			throws IOException {
		String base = base() + "substructure/";
		Document doc = xmlFromHttp(base + URLEncoder.encode(smiles, "utf-8"));
		return parseCompoundList(doc.getRootElement());
	}

	/**
	 * Lookup a compound by it's InChi.
	 */
	public static ChemblCompund getCompundByInChi(String stdInChi)
			throws IOException {
		String base = base() + "stdinchikey/";
		// The key is appended without encoding, unlike the SMILES lookups.
		Document doc = xmlFromHttp(base + stdInChi);
		Element root = doc.getRootElement();
		return parseCompound(root);
	}

	/**
	 * Retrieve a compound by it's ChEMBL ID.
	 */
	public static ChemblCompund getCompundByChemblID(String chemblId)
			throws IOException {
		String base = base();
		// The ID follows the base directly, with no extra path segment.
		Document doc = xmlFromHttp(base + chemblId);
		Element root = doc.getRootElement();
		return parseCompound(root);
	}

}
