/*
 * Carries one document query as its pretty-printed text, parsed back into a DocumentQuery on
 * receipt; a null query is sent as an empty string and read back as null.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryParseException;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;

/** A query, asking for a list of DocumentInfo's */
public class MessageDocumentInfoRequest extends Message {
	
	private DocumentQuery query;

	public void setMessage(DocumentQuery q) {
		this.query = q;
	}
	
	public DocumentQuery getQuery() {
		return query;
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
		if (this.query == null) {
			LabnoteUtil.writeString(dos, "");
		} else {
			LabnoteUtil.writeString(dos, query.prettyPrint());
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		String s = LabnoteUtil.readStringN(is, 10000);
		try {
			// A query text that fails to parse is reported as an IOException, so the caller sees
			// it like any other read failure.
			if (s.equals("")) query = null;
			else query = DocumentQueryParser.parse(s);
		} catch (DocumentQueryParseException e) {
			e.printStackTrace();
			throw new IOException("Unable to unserialize query message");
		}
	}

	public boolean equalContent(Message msg) {
		MessageDocumentInfoRequest o = (MessageDocumentInfoRequest)msg;
		if (this.query == null) {
			return o.query == null;
		} else {
			// Queries are compared through their printed form, so two queries that print the same
			// count as equal.
			return o.query != null && this.query.prettyPrint().equals(o.query.prettyPrint());
		}
	}
	
	public void randomContent() throws IOException {
		// leaves the query null (all documents) about half of the time
		if (Math.random()<0.5)
			query = DocumentQuery.randomInstance();
	}

	
}
