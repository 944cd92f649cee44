// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextDocument): rich text as characters with their formats, blocks split by U+2029 and the list of each block; reads HTML and writes Qt 4's XHTML; find; print() hands the plain text and its objects to QPrinter, which lays them out in lines. No other layout is done.
package com.trolltech.qt.gui;

import java.util.*;
import java.util.regex.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextDocument extends QObject {
	static final char SEP = '\u2029';
	final StringBuilder text = new StringBuilder();
	final List<QTextCharFormat> formats = new ArrayList<QTextCharFormat>();
	/** The list of each block, null when it is in none. */
	final List<QTextList> lists = new ArrayList<QTextList>(Collections.singletonList((QTextList) null));
	private final QAbstractTextDocumentLayout layout = new QAbstractTextDocumentLayout();

	public QAbstractTextDocumentLayout documentLayout() { return layout; }
	/**
	 * Gives a fixed width of 400 and 16 per block here, not the laid-out size Qt reports.
	 */
	public QSizeF size() { return new QSizeF(400, 16 * lists.size()); }
	public void print(QPrinter p) { p.printText(toPlainText(), documentLayout().handlers(), this); }
	/**
	 * Qt's toPlainText also turns non-breaking spaces into plain spaces, but this keeps them.
	 */
	public String toPlainText() { return text.toString().replace(SEP, '\n'); }

	public void setHtml(String h) {
		remove(0, text.length());
		lists.set(0, null);
		insertHtml(0, h == null ? "" : h, new QTextCharFormat());
	}

	public QTextCursor find(String s) {
		// Matches case-sensitively here, while Qt's find with no flags ignores case.
		int i = text.indexOf(s);
		if (i < 0) return new QTextCursor((QTextDocument) null);
		QTextCursor c = new QTextCursor(this);
		c.setPosition(i);
		c.setPosition(i + s.length(), QTextCursor.MoveMode.KeepAnchor);
		return c;
	}

	int blockOf(int pos) {
		int b = 0;
		for (int i = 0; i < pos; i++) if (text.charAt(i) == SEP) b++;
		return b;
	}

	int blockStart(int pos) { return text.lastIndexOf("" + SEP, pos - 1) + 1; }

	int blockEnd(int pos) {
		int i = text.indexOf("" + SEP, pos);
		return i < 0 ? text.length() : i;
	}

	/** The format typing at pos gets: that of the character before, or after at the start of a block. */
	QTextCharFormat formatAt(int pos) {
		if (pos > 0 && text.charAt(pos - 1) != SEP) return formats.get(pos - 1);
		if (pos < text.length() && text.charAt(pos) != SEP) return formats.get(pos);
		return new QTextCharFormat();
	}

	/** Inserts s at pos; newlines start a block in the same list. Returns the length inserted. */
	int insert(int pos, String s, QTextCharFormat f) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i) == '\n' ? SEP : s.charAt(i);
			if (c == SEP) {
				int b = blockOf(pos + i);
				lists.add(b + 1, lists.get(b));
			}
			text.insert(pos + i, c);
			formats.add(pos + i, new QTextCharFormat(f));
		}
		return s.length();
	}

	void remove(int from, int to) {
		for (int i = to - 1; i >= from; i--) {
			if (text.charAt(i) == SEP) lists.remove(blockOf(i) + 1);
			text.deleteCharAt(i);
			formats.remove(i);
		}
	}

	private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<[^>]*>|[^<]+", Pattern.DOTALL);
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	/** Reads HTML into the document at pos, starting from format base; returns the length inserted. */
	int insertHtml(int pos, String html, QTextCharFormat base) {
		int p = pos, pending = 0;
		boolean blockSeen = false, closed = false, content = false, skip = false;
		LinkedList<Object[]> stack = new LinkedList<Object[]>();
		LinkedList<QTextList> listStack = new LinkedList<QTextList>();
		Matcher m = TOKEN.matcher(html);
		while (m.find()) {
			String t = m.group();
			QTextCharFormat f = stack.isEmpty() ? base : (QTextCharFormat) stack.peek()[1];
			if (t.startsWith("<!")) continue;
			if (!t.startsWith("<")) {
				if (skip) continue;
				// Line breaks are dropped, not turned into a space, and runs of spaces stay,
				// whereas Qt collapses white space outside pre-wrap.
				String s = unescape(t.replaceAll("[\\r\\n]+", ""));
				if (s.isEmpty()) continue;
				if (closed && pending == 0) pending = 1;
				closed = false;
				for (; pending > 0; pending--) p += insert(p, "\n", f);
				if (blockSeen) lists.set(blockOf(p), listStack.peek());
				p += insert(p, s, f);
				content = true;
				continue;
			}
			boolean close = t.startsWith("</"), empty = t.endsWith("/>");
			Matcher nm = Pattern.compile("</?\\s*(\\w+)").matcher(t);
			if (!nm.find()) continue;
			String name = nm.group(1).toLowerCase();
			if (name.equals("head") || name.equals("style")) skip = !close;
			boolean block = name.matches("p|li|ul|ol|h\\d|div");
			blockSeen |= block || name.equals("br");
			if (close) {
				while (!stack.isEmpty() && !stack.pop()[0].equals(name)) {}
				if (name.matches("ul|ol") && !listStack.isEmpty()) listStack.pop();
				closed |= block;
				continue;
			}
			if (name.equals("br")) {
				pending++;
				continue;
			}
			if (block && !name.matches("ul|ol") && (closed || content && pending == 0)) {
				pending++;
				closed = content = false;
			}
			if (name.matches("ul|ol")) {
				QTextListFormat lf = new QTextListFormat();
				lf.setStyle(name.equals("ol") ? QTextListFormat.Style.ListDecimal : QTextListFormat.Style.ListDisc);
				listStack.push(new QTextList(lf));
			}
			QTextCharFormat g = new QTextCharFormat(f);
			Map<String, String> a = new HashMap<String, String>();
			for (Matcher am = ATTR.matcher(t); am.find();) a.put(am.group(1).toLowerCase(), unescape(am.group(2)));
			String st = a.containsKey("style") && !name.equals("body") ? a.get("style").replace(" ", "") : "";
			Matcher sm = Pattern.compile("font-size:([\\d.]+)pt").matcher(st);
			if (sm.find()) g.setFontPointSize(Double.parseDouble(sm.group(1)));
			sm = Pattern.compile("font-weight:(\\d+)").matcher(st);
			if (sm.find()) g.setFontWeight(Integer.parseInt(sm.group(1)) >= 600 ? QFont.Weight.Bold.value() : QFont.Weight.Normal.value());
			if (st.contains("font-style:italic")) g.setFontItalic(true);
			if (st.contains("font-style:normal")) g.setFontItalic(false);
			if (st.contains("vertical-align:sub") || name.equals("sub")) g.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSubScript);
			if (st.contains("vertical-align:super") || name.equals("sup")) g.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSuperScript);
			if (st.contains("vertical-align:middle")) g.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignMiddle);
			if (name.matches("b|strong")) g.setFontWeight(QFont.Weight.Bold.value());
			if (name.matches("i|em")) g.setFontItalic(true);
			if (name.equals("a") && a.containsKey("href")) g.setAnchorHref(a.get("href"));
			if (!empty) stack.push(new Object[] { name, g });
		}
		return p - pos;
	}

	static String unescape(String s) {
		Matcher m = Pattern.compile("&(#?\\w+);").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			// Only six named entities are known here and any other stays as written, while Qt's
			// reader knows the HTML 4 set.
			String e = m.group(1), r;
			if (e.startsWith("#x")) r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			else if (e.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			else r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : e.equals("nbsp") ? "\u00a0" : m.group();
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		m.appendTail(b);
		return b.toString();
	}

	static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	/** The Qt 4 form: doctype, head with style, one p per block, lists as ul/ol with li, spans with styles, links as a href. */
	public String toHtml() {
		// The body font is always Sans 10pt here, whereas Qt writes the document's default font.
		StringBuilder h = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0//EN\" \"http://www.w3.org/TR/REC-html40/strict.dtd\">\n"
				+ "<html><head><meta name=\"qrichtext\" content=\"1\" /><style type=\"text/css\">\np, li { white-space: pre-wrap; }\n</style></head>"
				+ "<body style=\" font-family:'Sans'; font-size:10pt; font-weight:400; font-style:normal;\">\n");
		QTextList open = null;
		for (int b = 0, start = 0; b < lists.size(); b++) {
			int end = blockEnd(start);
			QTextList l = lists.get(b);
			if (open != null && l != open) h.append(open.format.style() == QTextListFormat.Style.ListDecimal ? "</ol>" : "</ul>");
			if (l != null && l != open) h.append(l.format.style() == QTextListFormat.Style.ListDecimal ? "<ol>" : "<ul>");
			open = l;
			// Blocks are written as bare p and li here, whereas Qt gives each one a style with its
			// margins and indent.
			h.append(l == null ? "<p>" : "<li>");
			for (QTextFragment fr : new QTextBlock(this, start, end).fragments()) {
				String s = escape(text.substring(fr.position(), fr.position() + fr.length())), st = fr.charFormat().style();
				if (!fr.charFormat().anchorHref().isEmpty()) s = "<a href=\"" + escape(fr.charFormat().anchorHref()) + "\">" + s + "</a>";
				h.append(st.isEmpty() ? s : "<span style=\"" + st + "\">" + s + "</span>");
			}
			h.append(l == null ? "</p>\n" : "</li>\n");
			start = end + 1;
		}
		if (open != null) h.append(open.format.style() == QTextListFormat.Style.ListDecimal ? "</ol>" : "</ul>");
		return h.append("</body></html>").toString();
	}
}
