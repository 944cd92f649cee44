/*
 * Turns a parsed text element into a clickable href: a label plus a target URL. A link element
 * uses its link string as both target and label. A value element gets its URL from TextAttrEncoder
 * and a label formatted by the value's type: a citation through the current CSL style, a time, a
 * map coordinate or a duration, otherwise plain toString. Any other element type throws.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementLink;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Represents a HREF button in the on-screen text. Can be a link or an attribute referenced in the text.
 */
public class TextHref {
	public String url;
	public String text;
	
	public TextHref(String url, String text) {
		this.url = url;
		this.text = text;
	}

	/**
	 * Returns a new TextHref on each call; the caller owns it.
	 */
	public static TextHref elementToHref(TextElement e) {
		if (e instanceof TextElementLink) {
			// A link has no separate display text, so the link string also serves as the visible
			// label.
			return new TextHref(((TextElementLink) e).link, ((TextElementLink) e).link);
		} else if(e instanceof TextElementValue) {

			TextElementValue ev=(TextElementValue) e;
			String showas;
			// Each branch picks a formatter for one value class; the final else falls back to
			// toString, so a value class without a branch still gets a label.
			if (ev.value instanceof LimsAttributeValueCitation) {
				LimsAttributeValueCitation v=(LimsAttributeValueCitation) ev.value;
				// The style is fetched from CitationResource on every call, so a change of
				// citation style shows up the next time an element is rendered.
				CslStyle style=CitationResource.getStyle();
				showas = style.formatIntext(v.getValue());
			} else if (ev.value instanceof LimsAttributeValueTime) {
				showas=QTutil.formatDateTime(((LimsAttributeValueTime)ev.value).getValue());
			} else if (ev.value instanceof LimsAttributeValueMapcoord) {
				showas=TextAttrEncoder.formatCoordText((LimsAttributeValueMapcoord) ev.value);
			} else if (ev.value instanceof LimsAttributeValueDuration) {
				showas=LabnoteUtil.formatDuration(((LimsAttributeValueDuration)ev.value).getValue());
			} else {
				showas=ev.value.toString();
			}
			
			// The URL is encoded from the whole element, not from the label, so changing a
			// formatter changes only what the user sees.
			return new TextHref(TextAttrEncoder.formatURL((TextElementValue)e), showas);
		} else {
			// Unchecked, so passing an unsupported TextElement subclass fails only at runtime.
			throw new RuntimeException("Unhandled: "+e.getClass());
		}
	}

}
