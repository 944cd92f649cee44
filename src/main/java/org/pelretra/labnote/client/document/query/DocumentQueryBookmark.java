package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;

/**
 * Saved queries which can have a name
 */
public class DocumentQueryBookmark implements FavouriteObject<DocumentQueryBookmark>{
	public String name;
	public DocumentQuery query;
	
	public DocumentQueryBookmark(String name, DocumentQuery q) {
		this.name = name;
		this.query = q;
	}
	
	/**
	 * Parses the format as it is defined by toTuple
	 * @return the bookmark, or null if the query could not be parsed
	 */
	public static DocumentQueryBookmark fromTuple(TupleFormat s) {
		DocumentQueryBookmark d;
		try {
			d = new DocumentQueryBookmark(
					s.findTuple("name").getString(1),
					DocumentQueryParser.parse(
							s.findTuple("query").getString(1)));
		} catch (DocumentQueryParseException e) {
			e.printStackTrace();
			d = null;
		}
		return d;
	}
	
	/**
	 * Converts to a Tuple, and insures consistent type and format of those items
	 * @return Tuple holding the name and the printed query
	 */
	public TupleFormat toTuple() {
		return new TupleFormat(new TupleFormat("name", name), 
							new TupleFormat("query", query.prettyPrint()));
	}
	
	public String toString() {
		return query.prettyPrint();
	}

	/**
	 * Only the name is hashed. This stays consistent with equals, since equal bookmarks always
	 * share a name.
	 */
	public int hashCode() {
		return name.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof DocumentQueryBookmark))
			return false;
		DocumentQueryBookmark o = (DocumentQueryBookmark) obj;
		// Queries are compared by their printed form, so two structurally different queries that
		// print the same string count as equal.
		return name.equals(o.name) && query.prettyPrint().equals(o.query.prettyPrint());
	}
}
