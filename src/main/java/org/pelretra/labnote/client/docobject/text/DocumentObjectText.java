/*
 * Holds a rich-text body as one flat list in which content (strings, values, links, list markers)
 * is interleaved with formatting markers (size, bold, italic, vertical alignment). The canonical
 * rules treat each marker's effect as lasting until the next marker of the same type. fromTuple
 * and toTuple convert the list to and from a tuple stored under the key "text", and
 * getSearchFullText flattens it to plain text for searching. The nested merger does a three-way
 * merge: it chops each version into words and whitespace, merges those lists, then canonicalizes
 * the result to rejoin the strings and drop redundant markers.
 */
package org.pelretra.labnote.client.docobject.text;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.MergePolicy;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.ListMergerUtility;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectText extends DocumentObject implements Serializable {
	/**
	 * Public and mutable; randomContent replaces it with an ArrayList, so code must not rely on it
	 * staying a LinkedList.
	 */
	public List<TextElement> text=new LinkedList<TextElement>();

	@Override
	public void fromTuple(TupleFormat xml) {
		// The "text" tuple holds its element list at index 1, which matches the ("text", list)
		// pair that toTuple writes.
		TupleFormat list=xml.findTuple("text").getTuple(1);
		text.clear();
		for(TupleFormat tf:list.getTuples()) {
			TextElement e;
			// Each element tuple starts with a type tag at index 0; any tag not listed below stops
			// loading with a RuntimeException.
			String ttype=tf.getString(0);
			if(ttype.equals("s"))
				e=new TextElementString(tf);
			else if(ttype.equals("b"))
				e=new TextElementBold(tf);
			else if(ttype.equals("i"))
				e=new TextElementItalic(tf);
			else if(ttype.equals("h"))
				e=new TextElementSize(tf);
			else if(ttype.equals("va"))
				e=new TextElementVAlign(tf);
			else if(ttype.equals("list"))
				e=new TextElementList(tf);
			else if(ttype.equals("time"))
				e=new TextElementTime(tf);
			else if(ttype.equals("duration"))
				e=new TextElementDuration(tf);
			else if(ttype.equals("link"))
				e=new TextElementLink(tf);
			else if(ttype.equals("mapcoord"))
				e=new TextElementMapCoordinate(tf);
			else if(ttype.equals("value"))
				e=new TextElementValue(tf);
			else
				throw new RuntimeException("Unknown type: "+ttype); 
			
			//Map coordinate, time and duration elements are stored as value elements
			if(e instanceof TextElementMapCoordinate) {
				// Because of this conversion, a loaded list never holds map-coordinate, time or
				// duration elements, and toTuple later writes them back as "value" tuples.
				TextElementMapCoordinate m=(TextElementMapCoordinate)e;
				// Coordinates are passed on in millionths of a degree, the unit
				// TextElementMapCoordinate stores.
				e=new TextElementValue(new LimsAttributeValueMapcoord(m.getLatitudeMicro(), m.getLongitudeMicro()));
			} else if (e instanceof TextElementTime) {
				TextElementTime m=(TextElementTime)e;
				e=new TextElementValue(new LimsAttributeValueTime(m.timestamp));
			} else if (e instanceof TextElementDuration) {
				TextElementDuration m=(TextElementDuration)e;
				e=new TextElementValue(new LimsAttributeValueDuration(m.duration));
			}
			
			text.add(e);
		}
	}

	@Override
	public void toTuple(TupleFormat xml) {
		LinkedList<TupleFormat> listtf=new LinkedList<TupleFormat>();
		for(TextElement e:text)
			listtf.add(e.toTuple());
		// Elements keep their order, so reading this back with fromTuple restores the same
		// sequence, apart from the value conversion done on load.
		TupleFormat tf=new TupleFormat(listtf.toArray());
		xml.addElement(new TupleFormat("text", tf));
	}
	
	@Override
	public void getSearchFullText(StringBuilder sb) {
		for(TextElement e:text) {
			// Only plain strings contribute words, and each size marker adds a line break so the
			// text on either side is not run together; values, links and other markers add
			// nothing.
			if(e instanceof TextElementString)
				sb.append(((TextElementString)e).str);
			else if(e instanceof TextElementSize)
				sb.append("\n");
		}
	}

	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectTextMerger();
	}

	/**
	 * Ranks formatting markers as size < bold < italic < vertical alignment, and any pair
	 * involving content compares equal. A sort that swaps only out-of-order neighbours therefore
	 * never moves content and reorders only the runs of markers between content. Any other
	 * non-content class makes mapInt throw.
	 */
	private static final Comparator<TextElement> textElementComparator=new Comparator<TextElement>() {
		private int mapInt(TextElement o) {
			int a;
			if(o instanceof TextElementSize)
				a=1;
			else if(o instanceof TextElementBold)
				a=2;
			else if(o instanceof TextElementItalic)
				a=3;
			else if(o instanceof TextElementVAlign)
				a=4;
			else
				throw new RuntimeException("Not comparable: "+o.getClass());
			return a;
		}
		public int compare(TextElement o1, TextElement o2) {
			// Content is checked first so that content elements never reach mapInt, which throws
			// for them.
			if(o1.isContent() || o2.isContent())
				return 0;
			int a=mapInt(o1);
			int b=mapInt(o2);
			return a<b ? -1 : (a>b ? 1 : 0);
		}
	};
	
	public static class DocumentObjectTextMerger extends DocumentObjectMerger<DocumentObjectText> {
		@Override
		public DocumentObject merge(MergeReport report,
				DocumentObjectText obA, DocumentObjectText obB,
				DocumentObjectText obRoot) throws MergePolicy.MergeException {
			// All three versions are chopped into single words and single whitespace characters
			// first, so the list merge works at word granularity rather than on whole strings.
			List<TextElement> outlist=ListMergerUtility.mergeLists3way(report, chopElements(obA.text), chopElements(obB.text), chopElements(obRoot.text));
			// Canonicalizing rejoins the chopped strings and drops markers that the merge has left
			// redundant.
			outlist=canonicalizeElements(outlist);
				// Prints the merged list to standard output on every merge.
				System.out.println(outlist);
			DocumentObjectText mergeOb=new DocumentObjectText();
			mergeOb.text.addAll(outlist);
			return mergeOb;
		}
	}
	
	/**
	 * Canonicalization
	 * 
	 * A sequence is canonical if
	 * - The last element is content
	 * - Once iterating from the left, each element is content or there's content BEFORE the next element of the same type
	 * - H and VA are not mid-centered, the text is not undecorated, there's no empty italic etc
	 * 
	 */
	public static ArrayList<TextElement> canonicalizeElements(List<TextElement> list) {
		// Adjacent strings are joined first so that later steps see each run of text as a single
		// element.
		ArrayList<TextElement> newlist=mergeStringElements(list);

		//Remove all non-content after last content
		int lastStringIndex=0;
		// This index stays 0 when there is no content, and the loop below then empties the list.
		// Example: for (s a),(b true) it ends at 1, so the trailing bold marker is removed.
		for(int i=0;i<newlist.size();i++) {
			if(newlist.get(i).isContent())
				lastStringIndex=i+1;
		}
		while(newlist.size()>lastStringIndex)
			newlist.remove(newlist.size()-1);
		
		// With the comparator above, only the runs of markers between content are reordered by
		// rank, and content keeps its place.
		LabnoteUtil.bubbleSort(newlist, textElementComparator);
		
		//A non-content element is kept only if content follows before the next element of the same type
		int i=0;
		// Example: in (h 1),(h 2),(s x) the first marker is dropped because another size marker
		// comes before any content, while (h 2) is kept. The index i advances only when nothing is
		// removed at it.
		while(i<newlist.size()) {
			TextElement a=newlist.get(i);
			if(a.isContent()) {
				i++;
			} else {
				boolean useful=false;
				for(int j=i+1;j<newlist.size();j++) {
					TextElement b=newlist.get(j);
					if(b.isContent()) {
						useful=true;
						break;
					} else if(b.getClass().equals(a.getClass())) {
						break;
					}
				}

				if(!useful) {
					newlist.remove(i);
				} else {
					i++;
				}
			}
		}

		//Elements for giving default styles should be dropped
		Integer indexVAlign=firstIndexOfClass(newlist, TextElementVAlign.class);
		// Only the first marker of each class is examined; if it sets middle alignment, plain
		// size, or italic or bold off, it repeats the default and is removed, and later markers
		// with those values stay.
		if(indexVAlign!=null && ((TextElementVAlign)newlist.get(indexVAlign)).value==TextElementVAlign.VAlign.MID)
			newlist.remove((int)indexVAlign);
		Integer indexSize=firstIndexOfClass(newlist, TextElementSize.class);
		if(indexSize!=null && ((TextElementSize)newlist.get(indexSize)).size==TextElementSize.STYLE_PLAIN)
			newlist.remove((int)indexSize);
		Integer indexItalic=firstIndexOfClass(newlist, TextElementItalic.class);
		if(indexItalic!=null && !((TextElementItalic)newlist.get(indexItalic)).enabled)
			newlist.remove((int)indexItalic);
		Integer indexBold=firstIndexOfClass(newlist, TextElementBold.class);
		if(indexBold!=null && !((TextElementBold)newlist.get(indexBold)).enabled)
			newlist.remove((int)indexBold);
		
		return newlist;
	}
	
    /**
     * Returns the index of the first element that is an instance of cl, subclasses included, or
     * null when none matches; callers check for null before unboxing.
     */
    private static <E > Integer firstIndexOfClass(List<E> list, Class<? extends E> cl) {
        for(int i=0; i<list.size(); i++) {
        	E el=list.get(i);
        	if (cl.isInstance(el))
        		return i;
        }
    	return null;

    }
    
	/**
	 * Make as few string elements as possible. Never string elements next to each other. No empty stringelements.
	 */
	private static ArrayList<TextElement> mergeStringElements(List<TextElement> list) {
		ArrayList<TextElement> newlist=new ArrayList<TextElement>();
		StringBuilder lastString=new StringBuilder();
		// Example: (s "a"),(s "b"),(b true),(s "") becomes (s "ab"),(b true). An empty string
		// never reaches the output, because text is flushed only when the builder is non-empty.
		for(TextElement el:list) {
			if(el instanceof TextElementString) {
				lastString.append(((TextElementString)el).str);
			} else {
				if(lastString.length()>0) {
					newlist.add(new TextElementString(lastString.toString()));
					lastString=new StringBuilder();
				}
				newlist.add(el);
			}
		}
		// Flushes any text left over after the last non-string element.
		if(lastString.length()>0) {
			newlist.add(new TextElementString(lastString.toString()));
			lastString=new StringBuilder();
		}
		return newlist;
	}
	
	/**
	 * For three-way merging, elements should be chopped up as much as possible. Only whitespace separated words, and everything else is a separate element 
	 */
	private static ArrayList<TextElement> chopElements(List<TextElement> list) {
		ArrayList<TextElement> newlist=new ArrayList<TextElement>();
		for(TextElement el:list) {
			if(el instanceof TextElementString) {
				String str=((TextElementString)el).str;
				StringBuilder sb=new StringBuilder();
				// Example: (s "ab  c") becomes (s "ab"),(s " "),(s " "),(s "c"). Every whitespace
				// character becomes its own element, and non-string elements pass through
				// unchanged.
				for(int i=0;i<str.length();i++) {
					char c=str.charAt(i);
					if(Character.isWhitespace(c)) {
						if(sb.length()>0) {
							newlist.add(new TextElementString(sb.toString()));
							sb=new StringBuilder();
						}
						newlist.add(new TextElementString(Character.toString(c)));
					} else {
						sb.append(c);
					}
				}
				if(sb.length()>0)
					newlist.add(new TextElementString(sb.toString()));
			} else {
				newlist.add(el);
			}
		}
		return newlist;
	}

	public void getBlobReferences(Set<BlobID> refs) {
		//Text does not make reference to blob
	}

	/**
	 * Builds a sample list mixing strings with bold, size and italic markers, including a trailing
	 * marker and markers with default values, and prints its canonical form.
	 */
	public static void main(String[] args) {
		DocumentObjectText obA=new DocumentObjectText();
		obA.text.add(new TextElementBold(false));
		obA.text.add(new TextElementString("a"));
		obA.text.add(new TextElementSize(TextElementSize.STYLE_HEADING1));
		obA.text.add(new TextElementBold(true));
		obA.text.add(new TextElementSize(TextElementSize.STYLE_HEADING2));
		obA.text.add(new TextElementString("b"));
		obA.text.add(new TextElementItalic(false));
		obA.text.add(new TextElementString("c"));
		obA.text.add(new TextElementItalic(true));
		System.out.println(canonicalizeElements(obA.text));
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		for(int i=0;i<1000;i++) {
			// Yields 0, 1 or 2 with equal chance, which selects a numeric-text string, a bold
			// marker or an italic marker.
			int rand=(int)(Math.random()*3);
			if(rand==0)
				text.add(new TextElementString(""+Math.random()));
			else if(rand==1)
				text.add(new TextElementBold(Math.random()>.5));
			else if(rand==2)
				text.add(new TextElementItalic(Math.random()>.5));
		}
		// Canonicalizing afterwards removes the redundant markers that the random sequence
		// contains.
		text=DocumentObjectText.canonicalizeElements(text);
	}

	public boolean equals(Object obj) {
		if(documentObjectEquals(obj)) {
			DocumentObjectText o=(DocumentObjectText)obj;
			// Elements are compared in order using each element's equals, and List.equals compares
			// contents whether either side is a LinkedList or an ArrayList.
			return text.equals(o.text);
		} else
			return false;
	}
}
