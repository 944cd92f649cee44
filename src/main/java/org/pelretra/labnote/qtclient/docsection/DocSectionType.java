/*
 * Holds a section widget class, the document object class it edits, an icon and a display name;
 * the constructor does not set desc, so it stays empty until assigned.
 */
package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.gui.QPixmap;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.document.DocSection;

public class DocSectionType {
	public QPixmap icon;
	public String name;
	public String desc = "";
	public Class<? extends DocSection> clwidget;
	public Class<? extends DocumentObject> clob;

	public DocSectionType(QPixmap icon, String name, Class<? extends DocSection> clsection, Class<? extends DocumentObject> clob) {
		this.icon = icon;
		this.name = name;
		this.clwidget = clsection;
		this.clob = clob;
	}
}
