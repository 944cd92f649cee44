package org.pelretra.labnote.android.docsection;

import android.content.Context;

import org.pelretra.labnote.client.document.DocumentObject;

/**
 * One kind of section: its name, the section class and the document object class it edits.
 */
public class DocSectionType {
	public String name;
	public Class<? extends DocSection> clwidget;
	public Class<? extends DocumentObject> clob;

	public DocSectionType(String name, Class<? extends DocSection> clwidget, Class<? extends DocumentObject> clob) {
		this.name = name;
		this.clwidget = clwidget;
		this.clob = clob;
	}

	/** A new section of this kind (every section has a (DocSectionCallback, Context) constructor). */
	public DocSection newSectionInstance(DocSection.DocSectionCallback cb, Context context) {
		try {
			// getConstructor finds only a public constructor with exactly these parameter types.
			// Any failure, including an exception inside the constructor, is rethrown unchecked.
			return clwidget.getConstructor(DocSection.DocSectionCallback.class, Context.class).newInstance(cb, context);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
