/*
 * Queries the ChEBI web service and turns its envelope-wrapped XML replies into ChebiEntity
 * objects. Each public query builds a parameter map, appends the operation name to base(), fetches
 * the document through ChemblProvider.xmlFromHttp, then descends by first children before reading
 * fields in the ChEBI namespace. Both complete-entry queries share parseChebiEntity, while the
 * lite query reads four fields itself. Parsed elements are echoed to standard output.
 */
package org.pelretra.chemistry.embl;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class ChebiProvider {

	/**
	 * Search category values; they are public and not final, so reassigning cat_ALL changes what
	 * getLiteEntry sends.
	 */
	public static String cat_ALL = "ALL";
	

	public static String cat_ChebiID = "CHEBI ID";
	public static String cat_ChebiName = "CHEBI NAME";
	public static String cat_ChebiDefinition = "DEFINITION";
	public static String cat_ChebiAllNames = "ALL NAMES";
	public static String cat_IupacName = "IUPAC NAME";
	public static String cat_dblink = "DATABASE LINK/REGISTRY NUMBER/CITATION";
	public static String cat_formula = "FORMULA";
	public static String cat_mass = "MASS";
	public static String cat_charge = "CHARGE";
	public static String cat_inchi =  "INCHI/INCHI KEY";
	public static String cat_smiles = "SMILES";
	
	/**
	 * Star filter values; getLiteEntry always sends stars_3.
	 */
	public static String stars_all = "ALL";
	public static String stars_2 = "TWO ONLY";
	public static String stars_3 = "THREE ONLY";
	
	
	/** The service's base address; the system property chebi.url points it elsewhere. */
	static String base() {
		// Read on every call, so setting the property later redirects subsequent requests;
		// operation names are appended directly, so the value must end in a slash.
		return System.getProperty("chebi.url", "http://www.ebi.ac.uk/webservices/chebi/2.0/test/");
	}

	/**
	 * Runs a lightweight search and returns one ChebiEntity per result element with only id, ASCII
	 * name, search score and star rating set; other fields stay null and the lists empty.
	 */
	public static LinkedList<ChebiEntity> getLiteEntry(String search, int maximumResults) throws IOException {
		// Category and star filter are fixed, so only the text and the limit vary; the limit is
		// sent as its decimal string, e.g. 25 becomes "25".
		final String searchCategory = cat_ALL;
		final String starsCategory = stars_3;
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("search", search);
		map.put("searchCategory",searchCategory);
		map.put("maximumResults",""+maximumResults);
		map.put("starsCategory",starsCategory);

		LinkedList<ChebiEntity>list = new LinkedList<ChebiEntity>();
		
		Namespace ns = Namespace.getNamespace("http://www.ebi.ac.uk/webservices/chebi");

		Document doc = ChemblProvider.xmlFromHttp(base() + "getLiteEntity",map);
		
		// envelope -> body -> response -> return
		Element eEnvelope = doc.getRootElement();
		// Each level takes its first child; an empty level makes the iterator throw
		// NoSuchElementException.
		Element eBody = (Element) eEnvelope.getChildren().iterator().next();
		Element eLiteResp = (Element) eBody.getChildren().iterator().next();
		Element eReturn = (Element) eLiteResp.getChildren().iterator().next();
		for (Element eListElem : eReturn.getChildren()){
			ChebiEntity c = new ChebiEntity();
			System.out.println(eListElem);
			c.chebiId = eListElem.getChildText("chebiId",ns);
			c.chebiAsciiName = eListElem.getChildText("chebiAsciiName",ns);
			c.searchScore = ChemblProvider.parseDouble(eListElem.getChildText("searchScore",ns));
			c.entityStar = ChemblProvider.parseDouble(eListElem.getChildText("entityStar",ns));
			list.add(c);
		}
		return list;
	}

	/**
	 * Fetches one full entry by parsing the return element under the response with
	 * parseChebiEntity.
	 */
	public static ChebiEntity getCompleteEntry(String chebiId) throws IOException {
		Namespace ns = Namespace.getNamespace("http://www.ebi.ac.uk/webservices/chebi");
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("chebiId",chebiId);
		Document doc = ChemblProvider.xmlFromHttp(base() + "getCompleteEntity",map);
		// envelope -> body -> response -> return
		Element eEnvelope = doc.getRootElement();
		Element eBody = (Element) eEnvelope.getChildren().iterator().next();
		Element eResp = (Element) eBody.getChildren().iterator().next();
		Element eReturn = (Element) eResp.getChildren().iterator().next();
		System.out.println(eReturn);
		ChebiEntity c = parseChebiEntity(eReturn, ns);
		return c;
	}

	/**
	 * Fetches several full entries in one request; ids go out as indexed keys, e.g. ids a and b
	 * become ListOfChEBIIds[0] and ListOfChEBIIds[1], and an empty list sends none.
	 */
	public static LinkedList<ChebiEntity> getCompleteEntry(List<String> chebiId) throws IOException {
		LinkedList<ChebiEntity>list = new LinkedList<ChebiEntity>();
		Namespace ns = Namespace.getNamespace("http://www.ebi.ac.uk/webservices/chebi");
		HashMap<String,String> map = new HashMap<String,String>();
		for (int i=0;i<chebiId.size();i++){
			map.put("ListOfChEBIIds["+i+"]", chebiId.get(i));
		}
		Document doc = ChemblProvider.xmlFromHttp(base() + "getCompleteEntityByList",map);
		// envelope -> body -> response
		Element eEnvelope = doc.getRootElement();
		Element eBody = (Element) eEnvelope.getChildren().iterator().next();
		Element eResp = (Element) eBody.getChildren().iterator().next();
		// Unlike the single lookup, every child of the response is walked and each of its children
		// parsed as one entity, keeping document order.
		for (Element eReturn : eResp.getChildren()){
			System.out.println(eReturn);
			for (Element eListElem : eReturn.getChildren()){
				ChebiEntity c = parseChebiEntity(eListElem, ns);
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Fills the scalar fields from namespaced child text; an absent child leaves its field null.
	 */
	private static ChebiEntity parseChebiEntity(Element eListElem, Namespace ns) {
		ChebiEntity c = new ChebiEntity();
		System.out.println(eListElem);
		c.chebiId = eListElem.getChildText("chebiId",ns);
		System.out.println("parsing: " + c.chebiId);
		c.chebiAsciiName = eListElem.getChildText("chebiAsciiName",ns);
		c.searchScore = ChemblProvider.parseDouble(eListElem.getChildText("searchScore",ns));
		c.entityStar = ChemblProvider.parseDouble(eListElem.getChildText("entityStar",ns));
		c.definition = eListElem.getChildText("definition",ns);
		c.smiles = eListElem.getChildText("smiles",ns);
		c.inchi = eListElem.getChildText("inchi",ns);
		c.inchiKey = eListElem.getChildText("inchiKey",ns);
		c.charge = ChemblProvider.parseDouble(eListElem.getChildText("charge",ns));
		c.mass = ChemblProvider.parseDouble(eListElem.getChildText("mass",ns));
		
		for (Element e : eListElem.getChildren("Synonyms",ns)){
			ChebiSynonym s = new ChebiSynonym();
			s.synonym = e.getChildText("data",ns);
			s.type = e.getChildText("type",ns);
			s.source = e.getChildText("source",ns);
			c.synonyms.add(s);
		}
		// Each matching element overwrites the field, so with two Formulae elements only the
		// second one's data survives; IupacNames below behaves the same.
		for (Element e : eListElem.getChildren("Formulae",ns)){
			c.formulae = e.getChildText("data",ns);
		}
		for (Element e : eListElem.getChildren("IupacNames",ns)){
			c.iupacName = e.getChildText("data",ns);
		}
		
		// Every ChemicalStructures element adds one structure in document order; its default flag
		// goes through parseBoolean.
		for (Element e : eListElem.getChildren("ChemicalStructures",ns)){
			ChebiStructure s = new ChebiStructure();
			s.structure = e.getChildText("structure",ns);
			s.defaultStructure = parseBoolean(e.getChildText("defaultStructure",ns));
			s.dimension = e.getChildText("dimension",ns);
			s.type  = e.getChildText("type",ns);
			c.structures.add(s);
		}
		return c;
	}
	
	/**
	 * Maps null to null and only the exact text "true" to TRUE; anything else, including "TRUE",
	 * gives FALSE.
	 */
	public static Boolean parseBoolean(String s) {
		return s==null ? null : s.equals("true");
	}
	

	
	/**
	 * Fetches one fixed entry and prints it; an IOException is printed rather than rethrown.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(ChebiProvider.getCompleteEntry("CHEBI:26710"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

}
