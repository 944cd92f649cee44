/*
 * Translates between the editor's flat list of TextElement markers and the rich-text HTML that Qt
 * uses. Writing walks the list once, keeping the current bold, italic, vertical-align, heading and
 * list state in a ToHtmlConvert, and emits span, list and link tags as the markers toggle. Reading
 * parses the HTML as XML with JDOM and walks the tree depth first. For each element it emits an
 * opening marker, then the content, then queued closing markers, and afterwards canonicalizes the
 * result. Both directions take a TextDocumentPointSize, so heading styles map to the same point
 * sizes either way.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementBold;
import org.pelretra.labnote.client.docobject.text.TextElementItalic;
import org.pelretra.labnote.client.docobject.text.TextElementList;
import org.pelretra.labnote.client.docobject.text.TextElementList.ListType;
import org.pelretra.labnote.client.docobject.text.TextElementSize;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign.VAlign;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Text;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

/**
 * Convert from {@link TextElement} to html representation and vice-versa.
 * It handles text size (using {@link TextDocumentPointSize}), bold, italics, vertical align and lists.
 *
 */
public class QTextElementHtmlConverter {
	/**
	 * Strings are appended as text, and every other element changes converter state or becomes a
	 * link. Elements are handled strictly in list order, so state markers affect only the text
	 * after them.
	 */
	public static String htmlFromObject(List<TextElement> newtext, TextDocumentPointSize pointsize) {
		ToHtmlConvert conv = new ToHtmlConvert(pointsize);
		for (TextElement e : newtext) {
			if (e instanceof TextElementString) {
				String str = (((TextElementString) e).str);
				// "&" is escaped first so the entities produced for "<" and ">" are not escaped a
				// second time.
				str = str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				// Newlines become br tags, which the parser turns back into "\n" strings.
				str = str.replace("\n", "<br/>");
				conv.sb.append(str);
			} else if (e instanceof TextElementSize) {
				conv.setSize(((TextElementSize) e).size);
			} else if (e instanceof TextElementBold) {
				conv.setBold(((TextElementBold) e).enabled);
			} else if (e instanceof TextElementItalic) {
				conv.setItalic(((TextElementItalic) e).enabled);
			} else if (e instanceof TextElementVAlign) {
				conv.setVAlign(((TextElementVAlign) e).value);
			} else if (e instanceof TextElementList) {
				conv.setList((TextElementList) e);
			}
			else {
				//robustness: convert other elements with general href
				conv.addHref(e);
			}
		}
		// Closes the bold, italic and vertical-align spans still open at the end of the list.
		conv.disableState(); //remove last tags opened
		return conv.sb.toString();
	}

	/**
	 * Writer state for one conversion. sb collects the output, and the flags mirror which style
	 * spans are currently open.
	 */
	private static class ToHtmlConvert {
		StringBuilder sb = new StringBuilder();
		boolean enableBold = false;
		boolean enableItalic = false;
		int headerSize = 0; //0: plain text, 1-3: headers
		VAlign valign = VAlign.MID;
		/**
		 * Open list tags, innermost last; the stack size is the current list depth.
		 */
		LinkedList<String> listStack = new LinkedList<String>();
		/**
		 * Maps a list depth to whether an li is open at that depth. The constructor seeds depth 0,
		 * so an item marker outside any list still finds an entry.
		 */
		HashMap<Integer, Boolean> mapLevelHasListItem = new HashMap<Integer, Boolean>();
		TextDocumentPointSize pointsize;

		public ToHtmlConvert(TextDocumentPointSize pointsize) {
			this.pointsize = pointsize;
			mapLevelHasListItem.put(0, false);
		}

		/**
		 * Bold, italic and vertical-align spans are never left open across a change. Each setter
		 * closes them all, updates one flag and reopens them in the fixed order bold, italic,
		 * valign. Example: setBold(true) then setItalic(true) gives the bold span, then a close,
		 * then the bold span again followed by the italic span.
		 */
		private void disableState() {
			if (enableBold) {
				sb.append("</span>");
			}
			if (enableItalic) {
				sb.append("</span>");
			}
			if (valign != VAlign.MID) {
				sb.append("</span>");
			}
		}

		private void enableState() {
			if (enableBold) {
				sb.append("<span style=\" font-weight:600;\">");
			}
			if (enableItalic) {
				sb.append("<span style=\" font-style:italic;\">");
			}
			// MID is the default and emits nothing; any other unlisted value throws.
			if (valign == VAlign.SUBSCRIPT) {
				sb.append("<span style=\" vertical-align:sub;\">");
			} else if (valign == VAlign.SUPERSCRIPT) {
				sb.append("<span style=\" vertical-align:super;\">");
			} else if (valign != VAlign.MID) {
				throw new RuntimeException("Unknown valign");
			}
		}

		/**
		 * Closes the style spans and any heading span, opens the new heading span and reopens the
		 * styles inside it. Example: on screen, size 2 emits "font-size:18.0pt", which the parser
		 * maps back to style 2. Size 0 only closes and opens nothing, and sizes outside 0 to 3
		 * throw.
		 */
		public void setSize(Integer size) {
			disableState();
			if (headerSize != 0) {
				sb.append("</span>"); //typical close of header
			}
			if (size == 1 || size == 2 || size == 3) {
				sb.append("<span style=\" font-size:" + pointsize.getPointsizeForStyle(size) + "pt;\">");
			} else if (size == 0) { //nothing to do
			} else {
				throw new RuntimeException("Bad header size");
			}
			headerSize = size;
			enableState();
		}

		public void setBold(boolean b) {
			disableState();
			enableBold = b;
			enableState();
		}

		public void setItalic(boolean b) {
			disableState();
			enableItalic = b;
			enableState();
		}

		public void setVAlign(VAlign v) {
			disableState();
			valign = v;
			enableState();
		}

		/**
		 * Example: UNORDERED emits "<ul>" at depth 1. A NEWELEMENT then emits "<li>", a second one
		 * emits "</li><li>", and ENDLIST emits "</li></ul>", returning to depth 0. Opening a list
		 * always resets the flag for its new depth.
		 */
		public void setList(TextElementList e) {
			if (e.value == ListType.ORDERED) {
				sb.append("<ol>");
				listStack.add("ol");
				mapLevelHasListItem.put(listStack.size(), false);
			} else if (e.value == ListType.UNORDERED) {
				sb.append("<ul>");
				listStack.add("ul");
				mapLevelHasListItem.put(listStack.size(), false);
			} else if (e.value == ListType.NEWELEMENT) {
				if (mapLevelHasListItem.get(listStack.size())) {
					sb.append("</li>");
				}

				sb.append("<li>");
				mapLevelHasListItem.put(listStack.size(), true);
			} else if (e.value == ListType.ENDLIST) {
				// With no open list, ENDLIST only prints a warning and emits nothing.
				String ltype = listStack.peekLast();
				if (ltype != null) {
					if (mapLevelHasListItem.get(listStack.size())) { //end item if was enabled
						sb.append("</li>");
					}
					sb.append("</" + ltype + ">");
					listStack.removeLast();
				} else {
					System.out.println("Warning: uneven list height");
				}
			}
		}

		/**
		 * Any element without its own tag is written as an anchor through TextHref. The title gets
		 * the same escaping as plain strings, and parsing turns the href back into an element with
		 * TextAttrEncoder.parseURL.
		 */
		public void addHref(TextElement e) {
			TextHref ref = TextHref.elementToHref(e);
			addLink(ref.url, ref.text);
		}

		private void addLink(String url, String title) {
			sb.append("<a href=\"");
			sb.append(url);
			sb.append("\">");
			sb.append(title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</a>");
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/////////////////// Parse
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	private static void htmlToObjectRecursion(Element e, List<TextElement> list, int currentHeaderSize,
			TextDocumentPointSize pointsize) {
		// Closing markers are put at the front, so they come out in reverse order of opening.
		// Example: a span with weight and italic adds Bold(true) and Italic(true), then after the
		// content adds Italic(false) and Bold(false).
		List<TextElement> postElement = new LinkedList<TextElement>();
		// The enclosing heading size, which a heading element restores once its content is done.
		int oldHeaderSize = currentHeaderSize;
		boolean contentConsumed = false;
		/* First, pre- elements */
		if (e.getName().equals("br")) {
			list.add(new TextElementString("\n"));
		}
		if (e.getName().equals("p")) {
			// A paragraph contributes a newline after its content.
			postElement.add(0, new TextElementString("\n"));
		} else if (e.getName().equals("style")) {
			//do nothing
			return;
		} else if (e.getName().equalsIgnoreCase("H1")) {
			// H1 to H3 emit a size marker before the content and queue a marker restoring the
			// enclosing size.
			int newHeaderSize = 1;
			list.add(new TextElementSize(newHeaderSize));
			currentHeaderSize = newHeaderSize;
			postElement.add(0, new TextElementSize(oldHeaderSize));
		} else if (e.getName().equalsIgnoreCase("H2")) {
			int newHeaderSize = 2;
			list.add(new TextElementSize(newHeaderSize));
			currentHeaderSize = newHeaderSize;
			postElement.add(0, new TextElementSize(oldHeaderSize));
		} else if (e.getName().equalsIgnoreCase("H3")) {
			int newHeaderSize = 3;
			list.add(new TextElementSize(newHeaderSize));
			currentHeaderSize = newHeaderSize;
			postElement.add(0, new TextElementSize(oldHeaderSize));
		} else if (e.getName().equals("span")) {
			String val = e.getAttributeValue("style");
			if (val == null) {
				System.err.println("Strange span without style: " + e);
			} else {
				//find size, bold, vertical align and italics
				if (val.indexOf("font-size:") != -1) {
					// Example: "font-size:18.0pt;" yields "18.0", which the screen table maps to
					// style 2. A point size missing from the table is reported and ignored.
					int startPos = val.indexOf("font-size:") + "font-size:".length();
					String s = val.substring(startPos);
					// Assumes a "pt" unit follows; without it substring fails and the whole parse
					// falls into the catch, which passes the failure on.
					s = s.substring(0, s.indexOf("pt"));
					Integer newHeaderSize = pointsize.getStyleForPointsize(Double.parseDouble(s));
					if (newHeaderSize != null) {
						// A size that maps to a style must also be one of the known styles, or
						// parsing aborts.
						if (pointsize.getStyles().contains(newHeaderSize)) {
							list.add(new TextElementSize(newHeaderSize));
							currentHeaderSize = newHeaderSize;
							postElement.add(0, new TextElementSize(oldHeaderSize));
						} else {
							throw new RuntimeException("Unhandled size " + newHeaderSize);
						}
					} else {
						System.err.println("Failing to handle size " + s);
					}
				}
				// Any font-weight value counts as bold, because only the property's presence is
				// checked.
				if (val.indexOf("font-weight:") != -1) {
					list.add(new TextElementBold(true));
					postElement.add(0, new TextElementBold(false));
				}
				if (val.indexOf("vertical-align:") != -1) {
					int pos = val.indexOf("vertical-align:") + "vertical-align:".length();
					String s = val.substring(pos);
					if (s.startsWith("middle")) {
						// No closing element is queued for middle, as it is the default alignment.
						list.add(new TextElementVAlign(VAlign.MID));
					} else if (s.startsWith("super")) {
						list.add(new TextElementVAlign(VAlign.SUPERSCRIPT));
						postElement.add(0, new TextElementVAlign(VAlign.MID));
					} else if (s.startsWith("sub")) {
						list.add(new TextElementVAlign(VAlign.SUBSCRIPT));
						postElement.add(0, new TextElementVAlign(VAlign.MID));
					} else {
						System.out.println("Warning: Unknown valign " + s);
					}
				}
				// Italic is detected only by the exact text "font-style:italic;", including the
				// semicolon.
				if (val.indexOf("font-style:italic;") != -1) {
					list.add(new TextElementItalic(true));
					postElement.add(0, new TextElementItalic(false));
				}
			}
		} else if (e.getName().equals("ul")) {
			// Lists queue ENDLIST, and li emits only NEWELEMENT. The writer closes an open item
			// itself on the next item or at the list's end.
			list.add(new TextElementList(ListType.UNORDERED));
			postElement.add(0, new TextElementList(ListType.ENDLIST));
		} else if (e.getName().equals("ol")) {
			list.add(new TextElementList(ListType.ORDERED));
			postElement.add(0, new TextElementList(ListType.ENDLIST));
		} else if (e.getName().equals("li")) {
			list.add(new TextElementList(ListType.NEWELEMENT));
		}
		else if (e.getName().equals("a")) {
			// The whole link becomes one element built from its href. Its child text is skipped,
			// because the writer rebuilds the title from the element.
			String href = e.getAttributeValue("href");
			TextElement elem = TextAttrEncoder.parseURL(href);
			list.add(elem);
			contentConsumed = true;
		}

		/* Recurse */
		if (!contentConsumed) {
			for (Content o : e.getContent()) {
				if (o instanceof Text) {
					// Newlines inside text nodes are source formatting and are dropped. Line
					// breaks survive only through br and p markers.
					String s = ((Text) o).getText();
					//remove ALL newlines
					s = s.replaceAll("\n", "");
					s = s.replaceAll("\r", "");
					list.add(new TextElementString(s));
				} else if (o instanceof Element) {
					// Children inherit the heading size in effect at this element.
					htmlToObjectRecursion((Element) o, list, currentHeaderSize, pointsize);
				}
			}
		}

		/* After */
		for (TextElement el : postElement) {
			list.add(el);
		}
	}

	/**
	 * Builds the marker list from an HTML string. It throws a RuntimeException rather than
	 * returning a partial list when the input cannot be parsed.
	 */
	public static List<TextElement> htmlToElements(String html, TextDocumentPointSize pointsize) {
		/* Tolerate a "fragment" with no <html>, by assuming a complete doc */
		String s;
		if (!html.contains("DOCTYPE")) {
			// Wrapping the input gives a fragment the single root element that XML parsing
			// requires.
			s = "<html>" + html + "</html>";
		} else {
			// The non-greedy pattern removes the DOCTYPE declaration so the XML parser does not
			// process it.
			s = html.replaceAll("\\<.*?DOCTYPE.*?\\>", ""); //Hack to parse doc
			System.out.println("--- " + s);
		}

		// Removes every quote-style-quote sequence, joining the two attribute values; e.g.
		// href="x" style="y" becomes href="xy".
		String s1 = s.replace("\" style=\"", ""); //Hack to remove strange stuff after href

		List<TextElement> list = new LinkedList<TextElement>();
		try {
			// The input must be well-formed XML. Loading external DTDs and resolving external
			// entities are switched off, so parsing uses only the given string.
			SAXBuilder saxBuilder = new SAXBuilder(XMLReaders.NONVALIDATING); //faster, no DTD validation
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = saxBuilder.build(new StringReader(s1));
			// The walk starts at the root with plain text size 0, and the collected list is then
			// canonicalized.
			htmlToObjectRecursion(document.getRootElement(), list, 0, pointsize);

			/* Canonicalize */
			list = DocumentObjectText.canonicalizeElements(list);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			System.out.println(s1);
			// A partial list would lose the rest of the text, so the failure goes to the caller.
			throw new RuntimeException("Could not read the text: " + e.getMessage(), e);
		}
		return list;
	}
}
