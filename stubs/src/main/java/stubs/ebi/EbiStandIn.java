// Stand-in for the EBI web services that ChebiProvider and ChemblProvider ask (ChEBI and ChEMBL "chemblws").
package stubs.ebi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.XMLOutputter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers ChEBI's GET endpoints (getLiteEntity, getCompleteEntity, getCompleteEntityByList)
 * under /chebi/ and the ChEMBL "chemblws" compound API (id, smiles/, substructure/, stdinchikey/)
 * under /chembl/.
 * A local HTTP server over a handful of compounds, answering in the XML those providers parse.
 * Rules: ChEBI search matches the term (case-insensitive, '*' any text) inside any name, synonym,
 * id, formula, SMILES, InChI or InChIKey; substructure means the query SMILES is a substring of the
 * compound's SMILES as written below. Unknown ids give HTTP 500 with a SOAP fault (ChEBI) and
 * 404 (ChEMBL). Start: EbiStandIn [port], then point the providers at it with
 * -Dchebi.url=http://127.0.0.1:PORT/chebi/ -Dchembl.url=http://127.0.0.1:PORT/chembl/
 */
public class EbiStandIn {
	static final Namespace SOAP = Namespace.getNamespace("S", "http://schemas.xmlsoap.org/soap/envelope/");
	static final Namespace NS = Namespace.getNamespace("http://www.ebi.ac.uk/webservices/chebi");

	/** chebiId, chemblId, name, IUPAC name, formula, mass, charge, SMILES, InChI, InChIKey,
	 *  synonyms (|), 2D atoms (symbol x y charge; ...), bonds (from to order; ...). "" = not known. */
	static final String[][] DATA = {
		{ "CHEBI:15377", "", "water", "oxidane", "H2O", "18.01530", "0", "O", "InChI=1S/H2O/h1H2",
			"XLYOFNOQVPJJNP-UHFFFAOYSA-N", "H2O|dihydrogen oxide|aqua", "O 0 0 0", "" },
		{ "CHEBI:16236", "CHEMBL545", "ethanol", "ethanol", "C2H6O", "46.06844", "0", "CCO", "InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3",
			"LFQSCWFLJHTTHZ-UHFFFAOYSA-N", "ethyl alcohol|alcohol|EtOH", "C 0 0 0;C 1.299 0.75 0;O 2.598 0 0", "1 2 1;2 3 1" },
		{ "CHEBI:26710", "CHEMBL1200574", "sodium chloride", "sodium chloride", "ClNa", "58.44277", "0", "[Na+].[Cl-]",
			"InChI=1S/ClH.Na/h1H;/q;+1/p-1", "FAPWRFPIFSIZLT-UHFFFAOYSA-M", "NaCl|salt|table salt", "Na 0 0 1;Cl 2 0 -1", "" },
		{ "CHEBI:16716", "CHEMBL277500", "benzene", "benzene", "C6H6", "78.11184", "0", "c1ccccc1",
			"InChI=1S/C6H6/c1-2-4-6-5-3-1/h1-6H", "UHOVQNZJYSORNB-UHFFFAOYSA-N", "benzol|cyclohexatriene",
			"C 0 1.5 0;C 1.299 0.75 0;C 1.299 -0.75 0;C 0 -1.5 0;C -1.299 -0.75 0;C -1.299 0.75 0", "1 2 2;2 3 1;3 4 2;4 5 1;5 6 2;6 1 1" },
		{ "CHEBI:27732", "CHEMBL113", "caffeine", "1,3,7-trimethyl-3,7-dihydro-1H-purine-2,6-dione", "C8H10N4O2", "194.19076", "0",
			"Cn1cnc2c1c(=O)n(C)c(=O)n2C", "InChI=1S/C8H10N4O2/c1-10-4-9-6-5(10)7(13)12(3)8(14)11(6)2/h4H,1-3H3",
			"RYYVLZVUVIJVGH-UHFFFAOYSA-N", "1,3,7-trimethylxanthine|guaranine|theine", "", "" },
		{ "CHEBI:15365", "CHEMBL25", "acetylsalicylic acid", "2-(acetyloxy)benzoic acid", "C9H8O4", "180.15742", "0",
			"CC(=O)Oc1ccccc1C(O)=O", "InChI=1S/C9H8O4/c1-6(10)13-8-5-3-2-4-7(8)9(11)12/h2-5H,1H3,(H,11,12)",
			"BSYNRYMUTXBXSQ-UHFFFAOYSA-N", "aspirin|2-acetoxybenzoic acid", "", "" },
		{ "", "CHEMBL1", "", "", "C32H32O8", "544.59", "0", "", "", "", "", "", "" },
	};

	public static void main(String[] args) throws IOException {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 28180);
		int port = s.getAddress().getPort();
		System.out.println("-Dchebi.url=http://127.0.0.1:" + port + "/chebi/ -Dchembl.url=http://127.0.0.1:" + port + "/chembl/");
	}

	/** Serves on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/chebi/", EbiStandIn::chebi);
		s.createContext("/chembl/", EbiStandIn::chembl);
		s.start();
		return s;
	}

	static String[] byField(int field, String value) {
		for (String[] c : DATA)
			if (!c[field].isEmpty() && c[field].equalsIgnoreCase(value))
				return c;
		return null;
	}

	static void chebi(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring("/chebi/".length());
		Map<String, String> q = new TreeMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&"))
			q.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		Element resp = new Element(op + "Response", NS), ret = new Element("return", NS);
		resp.addContent(ret);
		if (op.equals("getLiteEntity")) {
			Pattern p = Pattern.compile(Pattern.quote(q.get("search")).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
			String stars = q.get("starsCategory");
			List<Element> hits = new ArrayList<Element>();
			for (String[] c : DATA) {
				if (c[0].isEmpty() || !(stars.equals("ALL") || stars.equals("THREE ONLY")))
					continue; // every compound here has three stars
				String all = String.join("\n", c[0], c[2], c[3], c[4], c[7], c[8], c[9], c[10].replace('|', '\n'));
				if (!p.matcher(all).find())
					continue;
				boolean exact = c[2].equalsIgnoreCase(q.get("search"));
				Element e = new Element("ListElement", NS);
				add(e, "chebiId", c[0]);
				add(e, "chebiAsciiName", c[2]);
				// The score here is fixed: 3.0 when the ASCII name equals the whole search term
				// (ignoring case), 1.0 otherwise, where ChEBI computes a relevance score. The
				// insert below then puts those exact hits first, and the other hits keep the order
				// of DATA.
				add(e, "searchScore", exact ? "3.0" : "1.0");
				add(e, "entityStar", "3");
				hits.add(exact ? 0 : hits.size(), e);
			}
			int max = Integer.parseInt(q.get("maximumResults"));
			ret.addContent(hits.subList(0, Math.min(max, hits.size())));
		} else if (op.equals("getCompleteEntity") || op.equals("getCompleteEntityByList")) {
			List<String> ids = new ArrayList<String>();
			for (int i = 0; q.containsKey("ListOfChEBIIds[" + i + "]"); i++)
				ids.add(q.get("ListOfChEBIIds[" + i + "]"));
			if (op.equals("getCompleteEntity"))
				ids = Arrays.asList(String.valueOf(q.get("chebiId")));
			for (String id : ids) {
				String[] c = byField(0, id);
				if (c == null) {
					Element f = new Element("Fault", SOAP);
					add(f, "faultcode", "S:Server").setNamespace(null);
					add(f, "faultstring", "Invalid ChEBI identifier: " + id).setNamespace(null);
					send(ex, 500, envelope(f));
					return;
				}
				Element e = entity(c);
				if (op.equals("getCompleteEntity"))
					ret = e.setName("return");
				else
					ret.addContent(e.setName("ListElement"));
			}
			resp.setContent(ret);
		} else {
			send(ex, 404, "Unknown operation " + op);
			return;
		}
		send(ex, 200, envelope(resp));
	}

	static Element entity(String[] c) {
		Element e = new Element("entity", NS);
		add(e, "chebiId", c[0]);
		add(e, "chebiAsciiName", c[2]);
		add(e, "smiles", c[7]);
		add(e, "inchi", c[8]);
		add(e, "inchiKey", c[9]);
		add(e, "charge", c[6]);
		add(e, "mass", c[5]);
		add(e, "entityStar", "3");
		for (String syn : c[10].split("\\|"))
			data(e, "Synonyms", syn, "SYNONYM");
		data(e, "IupacNames", c[3], "IUPAC NAME");
		data(e, "Formulae", c[4], null);
		// Only rows with 2D atoms get a structure. Caffeine and acetylsalicylic acid come back
		// without one, though ChEBI holds molfiles for both.
		if (!c[11].isEmpty()) {
			Element s = add(e, "ChemicalStructures", null);
			add(s, "structure", molfile(c[11], c[12]));
			add(s, "type", "mol");
			add(s, "dimension", "2D");
			add(s, "defaultStructure", "true");
		}
		return e;
	}

	static void data(Element e, String name, String value, String type) {
		Element d = add(e, name, null);
		add(d, "data", value);
		if (type != null)
			add(d, "type", type);
		// Every data item names ChEBI as its source here, whereas ChEBI's entries name a source
		// for each synonym or formula, and these sources vary.
		add(d, "source", "ChEBI");
	}

	static Element add(Element parent, String name, String text) {
		Element e = new Element(name, parent.getNamespace());
		if (text != null)
			e.setText(text);
		parent.addContent(e);
		return e;
	}

	static String envelope(Element content) {
		Element env = new Element("Envelope", SOAP), body = new Element("Body", SOAP);
		env.addContent(body);
		body.addContent(content);
		return new XMLOutputter().outputString(new Document(env));
	}

	/** A V2000 molfile in the standard column layout. */
	static String molfile(String atoms, String bonds) {
		String[] a = atoms.split(";"), b = bonds.isEmpty() ? new String[0] : bonds.split(";");
		StringBuilder sb = new StringBuilder("\n  EbiStandIn\n\n");
		sb.append(String.format(Locale.ROOT, "%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", a.length, b.length));
		StringBuilder chg = new StringBuilder();
		int nchg = 0;
		for (int i = 0; i < a.length; i++) {
			String[] f = a[i].split(" ");
			int charge = Integer.parseInt(f[3]);
			sb.append(String.format(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s 0%3d  0  0  0  0  0  0  0  0  0  0\n",
					Double.parseDouble(f[1]), Double.parseDouble(f[2]), 0.0, f[0], charge == 0 ? 0 : 4 - charge));
			if (charge != 0) {
				chg.append(String.format(Locale.ROOT, " %3d %3d", i + 1, charge));
				nchg++;
			}
		}
		for (String bond : b) {
			String[] f = bond.split(" ");
			sb.append(String.format(Locale.ROOT, "%3d%3d%3d  0  0  0  0\n", Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])));
		}
		if (nchg > 0)
			sb.append(String.format(Locale.ROOT, "M  CHG%3d", nchg)).append(chg).append('\n');
		return sb.append("M  END\n").toString();
	}

	static void chembl(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/chembl/".length());
		int slash = path.indexOf('/');
		String kind = slash < 0 ? "" : path.substring(0, slash), arg = path.substring(slash + 1);
		String[] one = kind.equals("stdinchikey") ? byField(9, arg) : kind.isEmpty() ? byField(1, arg) : null;
		if (kind.equals("smiles") || kind.equals("substructure")) {
			Element list = new Element("compounds");
			for (String[] c : DATA)
				if (!c[1].isEmpty() && !c[7].isEmpty() && (kind.equals("smiles") ? c[7].equals(arg) : c[7].contains(arg)))
					list.addContent(compound(c));
			send(ex, 200, new XMLOutputter().outputString(new Document(list)));
		} else if (one != null)
			send(ex, 200, new XMLOutputter().outputString(new Document(compound(one))));
		else
			send(ex, 404, "Compound not found: " + path);
	}

	static Element compound(String[] c) {
		Element e = new Element("compound");
		Map<String, String> f = new HashMap<String, String>();
		f.put("chemblId", c[1]);
		f.put("preferredCompoundName", c[2].toUpperCase(Locale.ROOT));
		f.put("synonyms", c[10].replace('|', ','));
		f.put("molecularFormula", c[4]);
		f.put("molecularWeight", c[5]);
		f.put("smiles", c[7]);
		f.put("stdInChiKey", c[9]);
		for (Map.Entry<String, String> x : f.entrySet())
			if (!x.getValue().isEmpty() || x.getKey().equals("smiles"))
				add(e, x.getKey(), x.getValue());
		return e;
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
