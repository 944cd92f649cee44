/*
 * Reads the default.csl resource stored beside this class into a CslStyle, rethrowing any
 * IOException from parsing as unchecked.
 */
package org.pelretra.labnote.citation;

import java.io.IOException;

import org.pelretra.citeproclight.io.CslStyle;

/** 
 * Loads the default style file.
 */
public class CitationResource {
	public static CslStyle getStyle() {
		try {
			CslStyle f = new CslStyle();
			f.parse(CitationResource.class.getResourceAsStream("default.csl"));
			return f;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
