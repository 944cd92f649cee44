/*
 * Renders one citation record as text from a CSL style XML read with JDOM. parse() must run first:
 * it keeps the layout of the bibliography and citation sections and indexes macros by name. Both
 * format methods walk their layout through render(). render() recurses over the element tree and
 * passes a two-slot counter upward, so a group can drop itself when every variable it asked for is
 * empty. names() and date() format those two kinds of value.
 */
package org.pelretra.citeproclight.io;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValue;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueName;

/**
 * A CSL style, formatting one record at a time. Handles layout, group, macro, text, number, names
 * with name (and, delimiter, form, initialize-with, name-as-sort-order, et-al), date with
 * date-part, and prefix, suffix, delimiter, quotes. Other elements give nothing.
 */
public class CslStyle {
	/**
	 * Null until parse() finds the matching section; while null, the format methods return an
	 * empty string.
	 */
	private Element bibl, intext;
	/**
	 * Macros are all collected during parsing, so a text element may call a macro declared after
	 * it.
	 */
	private final Map<String, Element> macros=new HashMap<String, Element>();

	public void parse(InputStream is) throws IOException {
		if(is==null)
			throw new IOException("No style");
		Document doc;
		try {
			doc=new SAXBuilder().build(is);
		} catch (JDOMException e) {
			throw new IOException(e);
		}
		Element root=doc.getRootElement();
		// Only direct children of the root count. A later macro of the same name, or a later
		// bibliography or citation, replaces the earlier one.
		for(Element e:root.getChildren()) {
			if(e.getName().equals("macro"))
				macros.put(e.getAttributeValue("name"), e);
			else if(e.getName().equals("bibliography"))
				bibl=layout(e);
			else if(e.getName().equals("citation"))
				intext=layout(e);
		}
	}

	private static Element layout(Element e) {
		return e.getChild("layout", e.getNamespace());
	}

	public String formatBibl(CitationRecord rec) {
		return bibl==null ? "" : render(bibl, rec, new int[2]);
	}

	public String formatIntext(CitationRecord rec) {
		return intext==null ? "" : render(intext, rec, new int[2]);
	}

	/**
	 * count[0] is the number of variables asked for and count[1] how many were not empty; a group
	 * whose variables are all empty is left out.
	 */
	private String render(Element e, CitationRecord rec, int[] count) {
		String n=e.getName(), s="";
		if(n.equals("layout") || n.equals("group") || n.equals("macro")) {
			// Each container counts its children in its own c and then adds c to the caller's
			// count. That way empty variables inside nested groups and macros reach the enclosing
			// group.
			int[] c=new int[2];
			String delim=n.equals("layout") ? "" : attr(e, "delimiter", "");
			StringBuilder sb=new StringBuilder();
			for(Element ch:e.getChildren()) {
				String t=render(ch, rec, c);
				if(!t.isEmpty())
					sb.append(sb.length()>0 ? delim : "").append(t);
			}
			count[0]+=c[0];
			count[1]+=c[1];
			// A group is kept if it asked for no variables or at least one of them was not empty.
			// For example, a group of the literal "pp. " and variable page gives nothing when page
			// is missing, since c is {1, 0}.
			if(!n.equals("group") || c[0]==0 || c[1]>0)
				s=sb.toString();
		} else if(n.equals("text") || n.equals("number")) {
			if(e.getAttribute("variable")!=null) {
				List<CitationValue> v=rec.getFields().get(e.getAttributeValue("variable"));
				// Several values of one variable are joined with a comma and a space. A missing
				// variable still counts as one empty variable.
				s=var(count, v==null ? "" : join(v, ", "));
			} else if(e.getAttribute("macro")!=null) {
				Element m=macros.get(e.getAttributeValue("macro"));
				// The macro renders as a container, so its variable counts flow into this
				// element's count.
				s=m==null ? "" : render(m, rec, count);
			} else {
				s=attr(e, "value", "");
			}
		} else if(n.equals("names")) {
			Element name=e.getChild("name", e.getNamespace());
			// The first listed variable that has values is used. If there is no name child, a bare
			// name element supplies the default options.
			for(String var:e.getAttributeValue("variable", "").split(" ")) {
				List<CitationValue> v=rec.getFields().get(var);
				if(v!=null && !v.isEmpty()) {
					s=names(v, name==null ? new Element("name") : name);
					break;
				}
			}
			// The whole names element counts as one variable, whether empty or not.
			s=var(count, s);
		} else if(n.equals("date")) {
			List<CitationValue> v=rec.getFields().get(e.getAttributeValue("variable"));
			// Only the first value is used, and only when it is a date; anything else renders
			// nothing but still counts.
			if(v!=null && !v.isEmpty() && v.get(0) instanceof CitationValueDate)
				s=date((CitationValueDate)v.get(0), e);
			s=var(count, s);
		}
		// Quotes and affixes are only added to non-empty output, so an empty variable leaves no
		// stray prefix or suffix.
		if(s.isEmpty())
			return s;
		if("true".equals(e.getAttributeValue("quotes")))
			s="\u201c"+s+"\u201d";
		return attr(e, "prefix", "")+s+attr(e, "suffix", "");
	}

	private static String var(int[] count, String s) {
		count[0]++;
		if(!s.isEmpty())
			count[1]++;
		return s;
	}

	private static String attr(Element e, String name, String def) {
		return e.getAttributeValue(name, def);
	}

	private static String join(List<?> list, String delim) {
		StringBuilder sb=new StringBuilder();
		for(Object o:list)
			sb.append(sb.length()>0 ? delim : "").append(o);
		return sb.toString();
	}

	private static String names(List<CitationValue> values, Element name) {
		List<String> list=new ArrayList<String>();
		boolean sortAll="all".equals(name.getAttributeValue("name-as-sort-order"));
		boolean sortFirst="first".equals(name.getAttributeValue("name-as-sort-order"));
		String init=name.getAttributeValue("initialize-with");
		for(CitationValue v:values) {
			if(!(v instanceof CitationValueName)) {
				list.add(v.toString());
				continue;
			}
			CitationValueName nv=(CitationValueName)v;
			String sur=nv.surname==null ? "" : nv.surname;
			String fore=nv.forename==null ? "" : nv.forename.trim();
			// Each forename word gives its first letter followed by the initialize-with text. John
			// Ronald with ". " becomes J. R. after trimming.
			if(init!=null && !fore.isEmpty()) {
				StringBuilder sb=new StringBuilder();
				for(String part:fore.split("[ .]+"))
					if(!part.isEmpty())
						sb.append(part.charAt(0)).append(init);
				fore=sb.toString().trim();
			}
			// Short form, or no forename, gives the surname alone. Sort order "first" applies only
			// while the list is still empty, so only to the first entry.
			if(fore.isEmpty() || "short".equals(name.getAttributeValue("form")))
				list.add(sur);
			else if(sortAll || (sortFirst && list.isEmpty()))
				list.add(sur+attr(name, "sort-separator", ", ")+fore);
			else
				list.add(fore+" "+sur);
		}
		String delim=attr(name, "delimiter", ", ");
		int min=Integer.parseInt(attr(name, "et-al-min", "0"));
		// With et-al-min 3 and et-al-use-first 1, four names give Doe et al.; with et-al-use-first
		// 2 they give Doe, Smith, et al.
		if(min>0 && list.size()>=min) {
			int first=Integer.parseInt(attr(name, "et-al-use-first", "1"));
			return join(list.subList(0, Math.min(first, list.size())), delim)+(first>1 ? delim : " ")+"et al.";
		}
		String and=name.getAttributeValue("and");
		if(and==null || list.size()<2)
			return join(list, delim);
		// The last name is joined with "and" or "&". The trimmed delimiter is kept before it only
		// when two or more names come first, so three names give A, B, and C and two give A and B.
		String last=list.remove(list.size()-1);
		return join(list, delim)+(list.size()>1 ? delim.trim() : "")+(and.equals("symbol") ? " & " : " and ")+last;
	}

	private static String date(CitationValueDate d, Element e) {
		List<Element> parts=e.getChildren("date-part", e.getNamespace());
		// Without date-part children, only the year is written.
		if(parts.isEmpty())
			return ""+d.year;
		StringBuilder sb=new StringBuilder();
		for(Element p:parts) {
			String pn=attr(p, "name", ""), form=attr(p, "form", ""), s="";
			if(pn.equals("year"))
				s=""+d.year;
			else if(pn.equals("day") && d.day>0)
				s=form.equals("numeric-leading-zeros") && d.day<10 ? "0"+d.day : ""+d.day;
			else if(pn.equals("month") && d.month>0) {
				if(form.startsWith("numeric"))
					s=form.equals("numeric-leading-zeros") && d.month<10 ? "0"+d.month : ""+d.month;
				else {
					// Month names are always English. Form short takes the abbreviated names, and
					// any other non-numeric form takes the full names.
					DateFormatSymbols sym=DateFormatSymbols.getInstance(Locale.ENGLISH);
					s=(form.equals("short") ? sym.getShortMonths() : sym.getMonths())[d.month-1];
				}
			}
			// A part that gives nothing, such as a day of 0, is skipped and adds no delimiter.
			if(!s.isEmpty())
				sb.append(sb.length()>0 ? attr(e, "delimiter", "") : "").append(attr(p, "prefix", "")).append(s).append(attr(p, "suffix", ""));
		}
		return sb.toString();
	}
}
