/*
 * Edits a rich-text document object inside an Android EditText by translating between the object's
 * flat list of text elements and Android spans. setDocumentObject turns the element list into a
 * Spanned: bold, italic, size and vertical-align toggles become style spans, and values and links
 * become LinkSpan runs. saveContentToObject walks the span boundaries back into elements and
 * stores the canonicalized list on the same object, so setDocumentObject must run before any save.
 * The styling methods add, split or remove spans over the current selection, and the insert
 * methods put plain text or link spans at the selection start. Touch handling, the input filter
 * and the key hook treat each LinkSpan as one unit: a tap inside a link clicks it, typed text is
 * discarded while the cursor is strictly inside a link, and delete removes a link whole.
 */
package org.pelretra.labnote.android.docsection.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementBold;
import org.pelretra.labnote.client.docobject.text.TextElementItalic;
import org.pelretra.labnote.client.docobject.text.TextElementLink;
import org.pelretra.labnote.client.docobject.text.TextElementList;
import org.pelretra.labnote.client.docobject.text.TextElementSize;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign.VAlign;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

public class EditTextObjectView extends EditText {
	
	/**
	 * Listeners called by the single OnTouchListener installed in myinit, in the order they were
	 * added; their return values are ignored.
	 */
	LinkedList<View.OnTouchListener> touchlistener = new LinkedList<View.OnTouchListener>();
			

	
	/**
	 * Display names per style key; the keys 0 to 3 are the same keys used in mapStylePointsize.
	 */
	public static SparseArray<String> mapStyleName = new SparseArray<String>();
	static {
		mapStyleName.put(1, "H1");
		mapStyleName.put(2, "H2");
		mapStyleName.put(3, "H3");
		mapStyleName.put(0, "Plain");
	}
	
	/**
	 * Starts as an empty document so the field is non-null until setDocumentObject replaces it.
	 */
	protected LabstoryDocument document = new LabstoryDocument(new DocumentInfo());
	
	/**
	 * The link-click listener added in myinit is always first in the list, so listeners added here
	 * run after it.
	 */
	public void addOnTouchListener(View.OnTouchListener l) {
		touchlistener.add(l);
	}
	
	public EditTextObjectView(Context context, AttributeSet attr) {
		super(context, attr);
		myinit();
	}
	
	public EditTextObjectView(Context context) {
		super(context);
		myinit();
	}

	/**
	 * Relative size factor per style key: 0 is plain at 1x, 1 is 2x, 2 is 1.6x, 3 is 1.3x. Used
	 * both to build RelativeSizeSpan instances and, through getClosestFontStyle, to map a span
	 * back to its key.
	 */
	private SparseArray<Float> mapStylePointsize = new SparseArray<Float>();
	
	private void myinit() {
		mapStylePointsize.put(1, 2f);
		mapStylePointsize.put(2, 1.6f);
		mapStylePointsize.put(3, 1.3f);
		mapStylePointsize.put(0, 1f);
		
		
		// Returns false so EditText still handles the event itself, for example moving the cursor,
		// after the listeners have seen it.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (View.OnTouchListener l : touchlistener) {
					l.onTouch(v, event);
				}
				return false;
			}
		});
		
		
		addOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The span under the cursor is read now and again in a posted runnable, which runs
				// after EditText has handled the touch and placed the cursor. The link is clicked
				// only if both reads give the same non-null span, so the cursor must already be
				// inside the link and stay inside it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final LinkSpan curspan = getSpanUnderCursor(true);
					EditTextObjectView.this.post(new Runnable() {
						@Override
						public void run() {
							LinkSpan span2 = getSpanUnderCursor(true);
							if (span2 == curspan && span2 != null) {
								span2.onClick(EditTextObjectView.this);
							}
						}
					});
				}
				return false;
			}
		});
		
		// A single filter that replaces any filters set on the view before, for example through
		// XML attributes.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Checks the selection start, not the range being edited. The lookup is exclusive,
				// so a cursor at a link's end can still type after it; returning null keeps the
				// source unchanged and an empty string discards it.
				LinkSpan span = getSpanUnderCursor(false);
				if (span == null) {
					return null;
				}
				
				// block edits inside a link span
				return "";
			}
			
		};
		setFilters(filters);
	}
	
	/**
	 * One span style for the styling helpers: getType selects spans by class, filterHasStyle
	 * narrows them (bold and italic share StyleSpan), and createInstance builds a fresh span, both
	 * to add the style and to re-create the pieces kept when a span is split.
	 */
	public static interface AndroidTextStyle<T> {
		public Class<T> getType();
		public boolean filterHasStyle(T sp);
		public boolean filterRemoveStyle(Object sp);
		public T createInstance();
    }
	
	public static final AndroidTextStyle<StyleSpan> styleItalic = new AndroidTextStyle<StyleSpan>() {
		@Override
		public Class<StyleSpan> getType() {
			return StyleSpan.class;
		}
		@Override
		public boolean filterHasStyle(StyleSpan sp) {
			return sp.getStyle() == Typeface.ITALIC;
		}
		@Override
		public boolean filterRemoveStyle(Object sp) {
			return ((sp instanceof StyleSpan) && ((StyleSpan)sp).getStyle() == Typeface.ITALIC);
		}
		@Override
		public StyleSpan createInstance() {
			return new StyleSpan(Typeface.ITALIC);
		}
    };
	
	public static final AndroidTextStyle<StyleSpan> styleBold = new AndroidTextStyle<StyleSpan>() {

		@Override
		public Class<StyleSpan> getType() {
			return StyleSpan.class;
		}

		@Override
		public boolean filterHasStyle(StyleSpan sp) {
			return sp.getStyle() == Typeface.BOLD;
		}

		@Override
		public boolean filterRemoveStyle(Object sp) {
			return ((sp instanceof StyleSpan) && ((StyleSpan)sp).getStyle() == Typeface.BOLD);
		}

		@Override
		public StyleSpan createInstance() {
			return new StyleSpan(Typeface.BOLD);
		}
		
    };
	
	/**
	 * filterHasStyle always returns true because getType already limits the lookup to
	 * SuperscriptSpan.
	 */
	public static final AndroidTextStyle<SuperscriptSpan> styleSuperscript = new AndroidTextStyle<SuperscriptSpan>() {

		@Override
		public Class<SuperscriptSpan> getType() {
			return SuperscriptSpan.class;
		}

		@Override
		public boolean filterHasStyle(SuperscriptSpan sp) {
			return true;
		}

		@Override
		public boolean filterRemoveStyle(Object sp) {
			return sp instanceof SuperscriptSpan || sp instanceof SubscriptSpan;
		}

		@Override
		public SuperscriptSpan createInstance() {
			return new SuperscriptSpan();
		}
		
	};
	
	/**
	 * Same pattern as superscript: every SubscriptSpan found by class counts as this style.
	 */
	public static final AndroidTextStyle<SubscriptSpan> styleSubscript = new AndroidTextStyle<SubscriptSpan>() {

		@Override
		public Class<SubscriptSpan> getType() {
			return SubscriptSpan.class;
		}

		@Override
		public boolean filterHasStyle(SubscriptSpan sp) {
			return true;
		}

		@Override
		public boolean filterRemoveStyle(Object sp) {
			return sp instanceof SuperscriptSpan || sp instanceof SubscriptSpan;
		}

		@Override
		public SubscriptSpan createInstance() {
			return new SubscriptSpan();
		}
		
	};
	
	/**
	 * Not static, so createInstance can read this view's mapStylePointsize. size is a style key:
	 * key 2, for example, yields RelativeSizeSpan(1.6f). Only keys 0 to 3 have a factor.
	 */
	public class AndroidTextStyleSize implements AndroidTextStyle<RelativeSizeSpan> {
		
		int size;
		
		public AndroidTextStyleSize(int size) {
			this.size = size;
		}

		@Override
		public Class<RelativeSizeSpan> getType() {
			return RelativeSizeSpan.class;
		}

		@Override
		public boolean filterHasStyle(RelativeSizeSpan sp) {
			return true;
		}

		@Override
		public boolean filterRemoveStyle(Object sp) {
			return sp instanceof RelativeSizeSpan;
		}

		@Override
		public RelativeSizeSpan createInstance() {
			return new RelativeSizeSpan(mapStylePointsize.get(size));
		}
		
	};

	/**
	 * Set by setDocumentObject; saveContentToObject reads and overwrites its text list.
	 */
	private DocumentObjectText textObject;
	
	/**
	 * Wraps the IME connection so key events can be handled before they reach the editor.
	 */
	private class FilteredInputConnection extends InputConnectionWrapper {

		public FilteredInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// The lookup is inclusive, so a backspace right after a link's last character also
			// matches. The span bounds are read before the replace, then the text and the span are
			// removed. Returning false keeps the event from the wrapped connection.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				// deleting at a link removes the whole link
				LinkSpan sp = getSpanUnderCursor(true);
				if (sp != null) {
					Editable ed = getEditableText();
					ed.replace(ed.getSpanStart(sp), ed.getSpanEnd(sp), "");
					ed.removeSpan(sp);
					return false;
				}
			}
			return super.sendKeyEvent(event);
		}
		
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every connection the IME receives goes through the wrapper.
		return new FilteredInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	/**
	 * Uses only the selection start and returns the first matching LinkSpan. With inclusive, start
	 * < pos <= end; without it, start < pos < end. For a link over 5..9, position 9 matches only
	 * when inclusive and position 5 never matches. With no selection the start is negative and
	 * null is returned.
	 */
	private LinkSpan getSpanUnderCursor(boolean inclusive) {
		Editable sb = (Editable) getText();
		int currentPos = getSelectionStart();
		if (currentPos >= 0) {
			// cursor inside of span?
			for (LinkSpan sp : sb.getSpans(currentPos, currentPos, LinkSpan.class)) {
				if ((inclusive && (currentPos <= sb.getSpanEnd(sp) && currentPos > sb.getSpanStart(sp)) || 
						(!inclusive && (currentPos < sb.getSpanEnd(sp) && currentPos > sb.getSpanStart(sp))))) {
					return sp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Walks the elements while tracking the text length. Bold and italic elements open a run when
	 * enabled and close it when disabled; for example Bold(true), "ab", Bold(false), "c" gives
	 * "abc" with bold over 0..2. Each size or valign element closes the previous run of its kind
	 * and opens a new one, and textSize and curAlign hold the open run's value. A MID run closes
	 * without adding a span.
	 */
	private Spanned spannedFromElements(List<TextElement> text) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Integer startSpanBold = null;
		Integer startSpanItalic = null;
		Integer startSpanSize = null;
		Integer startValign = null;
		VAlign curAlign = VAlign.MID;
		float textSize = 0;
		for (TextElement elem : text) {
			int currentPos = sb.length();
			if (elem instanceof TextElementString) {
				String s = ((TextElementString)elem).str;
				sb.append(s);
				currentPos += s.length();
			} else if (elem instanceof TextElementBold) {
				if (((TextElementBold)elem).enabled) {
					startSpanBold = currentPos;
				} else if (startSpanBold != null) {
					sb.setSpan(new StyleSpan(Typeface.BOLD), startSpanBold, currentPos, 0);
					startSpanBold = null;
				}
			} else if (elem instanceof TextElementItalic) {
				if (((TextElementItalic)elem).enabled) {
					startSpanItalic = currentPos;
				} else if (startSpanItalic != null) {
					sb.setSpan(new StyleSpan(Typeface.ITALIC), startSpanItalic, currentPos, 0);
					startSpanItalic = null;
				}
			} else if (elem instanceof TextElementSize) {
				if (startSpanSize != null) {
					sb.setSpan(new RelativeSizeSpan(textSize), startSpanSize, currentPos, 0);
				}
				startSpanSize = currentPos;
				int size = ((TextElementSize)elem).size;
				textSize = mapStylePointsize.get(size);
			} else if (elem instanceof TextElementValue) {
				TextElementValue selem = (TextElementValue)elem;
				String s = formatValueText(selem.value);
				sb.append(s);
				// The visible text comes from formatValueText, but the span's URL encodes the
				// whole element, and spannedToElements recovers the element from that URL rather
				// than from the text.
				LinkSpan span = new LinkSpan(TextAttrEncoder.formatURL(selem));
				sb.setSpan(span, currentPos, currentPos + s.length(), 0);
				currentPos += s.length();
			} else if (elem instanceof TextElementLink) {
				TextElementLink url = (TextElementLink)elem;
				String s = url.link;
				sb.append(s);
				// Links follow the same pattern: the URL is shown as text and the element is
				// encoded in the span.
				LinkSpan span = new LinkSpan(TextAttrEncoder.formatURL(url));
				sb.setSpan(span, currentPos, currentPos + s.length(), 0);
				currentPos += s.length();
			} else if (elem instanceof TextElementList) {
				// list elements are not rendered
			} else if (elem instanceof TextElementVAlign) {
				VAlign va = ((TextElementVAlign)elem).value;
				if (startValign != null) {
					if (curAlign == VAlign.SUPERSCRIPT) {
						sb.setSpan(new SuperscriptSpan(), startValign, currentPos, 0);
					} else if (curAlign == VAlign.SUBSCRIPT) {
						sb.setSpan(new SubscriptSpan(), startValign, currentPos, 0);
					}
				}
				startValign = currentPos;
				curAlign = va;
			} else {
				// Any TextElement subclass without a branch here throws, so new element types need
				// a branch.
				throw new RuntimeException("Unrecognized type " + elem.getClass());
			}
		}
		// Bold, italic, size and alignment runs still open at the end of the list are closed at the text end.
		int currentPos = sb.length();
		if (startSpanBold != null) {
			sb.setSpan(new StyleSpan(Typeface.BOLD), startSpanBold, currentPos, 0);
		}
		if (startSpanItalic != null) {
			sb.setSpan(new StyleSpan(Typeface.ITALIC), startSpanItalic, currentPos, 0);
		}
		if (startSpanSize != null) {
			sb.setSpan(new RelativeSizeSpan(textSize), startSpanSize, currentPos, 0);
		}
		if (startValign != null && curAlign == VAlign.SUPERSCRIPT) {
			sb.setSpan(new SuperscriptSpan(), startValign, currentPos, 0);
		} else if (startValign != null && curAlign == VAlign.SUBSCRIPT) {
			sb.setSpan(new SubscriptSpan(), startValign, currentPos, 0);
		}
		
		return sb;
	}
	
	/**
	 * Cuts the text at every span boundary and compares each piece's styles with the running
	 * state, emitting a toggle element only on change and then the piece's text. For "abc" with
	 * bold over 0..2 the cut points are 0, 2, 3, giving Bold(true), "ab", Bold(false), "c".
	 */
	private List<TextElement> spannedToElements(Editable et) {
		LinkedList<LinkSpan> processedLinkSpans = new LinkedList<LinkSpan>();
		
		LinkedList<TextElement> list = new LinkedList<TextElement>();
		int curSize = 0;
		boolean curBold = false;
		boolean curItalic = false;
		VAlign curValign = VAlign.MID;
		String text = et.toString();
		LinkedList<Integer> transitions = new LinkedList<Integer>();
		// Seeding with 0 makes the first pair start at the text start. For empty text the loop
		// stops at once, leaving 0, 0 and one empty piece.
		transitions.add(0);
		int curPos = 0;
		// find all events and style boundaries
		while (true) {
			// The text is cut at every span boundary, so each piece between two cut points carries
			// one set of styles.
			curPos = et.nextSpanTransition(curPos, et.length(), null);
			// The null type counts spans of every class, so link edges and selection spans also
			// become cut points.
			transitions.add(curPos);
			if (curPos == et.length()) {
				break;
			}
		}
		
		// now go over substrings
		for (int tp = 0; tp < transitions.size() - 1; tp++) {
			int start = transitions.get(tp);
			int end = transitions.get(tp + 1);
			
			String substr = text.substring(start, end);

			// Each link is parsed back into an element only once, even when split into several
			// pieces, and that element goes ahead of the piece's style toggles. The piece's
			// visible text is dropped because it is rebuilt from the element.
			for (LinkSpan o : et.getSpans(start, end, LinkSpan.class)) {
				if (!processedLinkSpans.contains(o)) {
					TextElement elem = TextAttrEncoder.parseURL(o.getURL());
					if (elem != null) {
						list.add(elem);
					}
					processedLinkSpans.add(o);
				}
				substr = "";
			}
			
			boolean hereBold = false;
			boolean hereItalic = false;
			for (StyleSpan o : et.getSpans(start, end, StyleSpan.class)) {
				if (o.getStyle() == Typeface.BOLD) {
					hereBold = true;
				} else if (o.getStyle() == Typeface.ITALIC) {
					hereItalic = true;
				}
			}
			VAlign hereValign = VAlign.MID;
			
			
			// When a piece has both kinds, subscript wins because it is checked second.
			if (et.getSpans(start, end, SuperscriptSpan.class).length > 0) {
				hereValign = VAlign.SUPERSCRIPT;
			}
			if (et.getSpans(start, end, SubscriptSpan.class).length > 0) {
				hereValign = VAlign.SUBSCRIPT;
			}
			
			int hereSize = 0;
			
			// With several size spans over a piece the last one wins. A 1x span maps to key 0 and
			// so emits no size element.
			for (RelativeSizeSpan o : et.getSpans(start, end, RelativeSizeSpan.class)) {
				hereSize = getClosestFontStyle(o.getSizeChange());
			}
			
			if (curBold != hereBold) {
				list.add(new TextElementBold(hereBold));
			}
			if (curItalic != hereItalic) {
				list.add(new TextElementItalic(hereItalic));
			}
			if (curValign != hereValign) {
				list.add(new TextElementVAlign(hereValign));
			}
			if (hereSize != curSize) {
				list.add(new TextElementSize(hereSize));
			}

			curBold = hereBold;
			curItalic = hereItalic;
			curSize = hereSize;
			curValign = hereValign;
			// A string element is added for every piece, even an empty one such as a link piece;
			// saveContentToObject canonicalizes the list afterwards.
			list.add(new TextElementString(substr));
		}
		return list;
	}
	
	/**
	 * Picks the key whose factor is nearest to v, keeping the first on a tie. For 1.5 the
	 * distances are 0.5, 0.5, 0.1 and 0.2 for keys 0 to 3, so key 2 is returned. A distance over
	 * 0.1 only prints a warning; the key is still returned.
	 */
	private Integer getClosestFontStyle(float v) {
		Integer closestIndex = null;
		float closestDist = 0;
		for (int i = 0; i < mapStylePointsize.size(); i++) {
			float value = mapStylePointsize.valueAt(i);
			float d = Math.abs(value - v);
			if (closestIndex == null || d < closestDist){
				closestIndex = mapStylePointsize.keyAt(i);
				closestDist = d;
			}
		}
		if (closestDist > 0.1) {
			System.err.println("Warning: very large difference");
		}
		return closestIndex;
	}
	
	/**
	 * Replaces the editor content with spans built from ob.text. The round trip through
	 * spannedToElements and the span listing here are only printed.
	 */
	public void setDocumentObject(LabstoryDocument doc, DocumentObjectText ob) {
		this.document = doc;
		this.textObject = ob;
		System.out.println("setdoc: " + ob.text);
		setText(spannedFromElements(ob.text), BufferType.SPANNABLE);
		System.out.println("directlyaftersetdoc: " + spannedToElements(getEditableText()));
		LinkSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), LinkSpan.class);
		for (LinkSpan ls : spans) {
			System.out.println(ls);
		}
		
	}
	
	/**
	 * @return true if modified
	 */
	public boolean saveContentToObject() {
		boolean ret = false;
		// Canonicalizes the elements before comparing with equals. The new list is assigned even
		// when the two are equal.
		ArrayList<TextElement> newtext = DocumentObjectText.canonicalizeElements(spannedToElements(getEditableText()));
		if (!textObject.text.equals(newtext)) {
			System.err.println("old text: " + textObject.text);
			System.err.println("new text: " + newtext);
			ret = true;
		}
		textObject.text = newtext; 
		return ret;
	}

	public void toggleStyleBold() {
		toggleStyle(styleBold);
	}

	public void toggleStyleItalic() {
		toggleStyle(styleItalic);
	}
	
	/**
	 * The state is read before unsetting: if any matching span touches the selection it is cut out
	 * of the selection; otherwise the style is added over the selection.
	 */
	private <T> void toggleStyle(AndroidTextStyle<T> style) {
		boolean is = isStyle(style);
		unsetStyle(style);
		if (!is) {
			addStyleSpan(style);
		}
	}

	/**
	 * Cuts all size spans out of the selection, then adds one span for the key; with an empty
	 * selection the new span has zero length at the cursor.
	 */
	public void setCurrentFontSize(int size) {
		unsetSizeStyle();
		addStyleSpan(new AndroidTextStyleSize(size));
	}
	
	/**
	 * Uses the first size span at the cursor; with no span the size is key 0.
	 */
	public int getCurrentFontSize() {
		int cursor = getSelectionStart();
		Spannable spannable = getText();
		RelativeSizeSpan[] spans = spannable.getSpans(cursor, cursor, RelativeSizeSpan.class);
		int currentSize;
		if (spans.length != 0) {
			RelativeSizeSpan span = spans[0];
			currentSize = getClosestFontStyle(span.getSizeChange());
		} else {
			currentSize = 0;
		}
		return currentSize;
	}
	
	/**
	 * Covers exactly the selection; with only a cursor the span has zero length.
	 */
	private <T> void addStyleSpan(AndroidTextStyle<T> style) {
		Editable editable = getText();
		int startSelection = getSelectionStart();
		int endSelection = getSelectionEnd();
		editable.setSpan(style.createInstance(), startSelection, endSelection, 0);
	}
	
	private void unsetStyleValign() {
		unsetStyle(styleSuperscript);
		unsetStyle(styleSubscript);
	}
	
	/**
	 * Works like unsetStyle but gives the kept pieces the original span's own factor rather than a
	 * fresh instance. A span over 0..10 with selection 3..5 becomes 0..3 and 5..10 at the same
	 * factor.
	 */
	private void unsetSizeStyle() {
		int startSelection = getSelectionStart();
		int endSelection = getSelectionEnd();
		Spannable spannable = getText();
		for (RelativeSizeSpan s : spannable.getSpans(startSelection, endSelection, RelativeSizeSpan.class)) {
			float size = s.getSizeChange();
			
			RelativeSizeSpan before = new RelativeSizeSpan(size);
			RelativeSizeSpan after = new RelativeSizeSpan(size);
			if (spannable.getSpanStart(s) < startSelection) {
				spannable.setSpan(before, spannable.getSpanStart(s), startSelection, 0);
			}
			if (endSelection < spannable.getSpanEnd(s)) {
				spannable.setSpan(after, endSelection, spannable.getSpanEnd(s), 0);
			}
			spannable.removeSpan(s);
		}
	}
	
	/**
	 * Unsets style options in the region
	 * @param unsetter Predicate that indicates style options to unset in region (filterHasStyle will be called).
	 */
	private <T> void unsetStyle(AndroidTextStyle<T> unsetter) {
		// Each matching span is cut around the selection: a bold span over 2..8 with selection
		// 4..6 becomes new bold spans over 2..4 and 6..8, and the original is removed.
		int startSelection = getSelectionStart();
		int endSelection = getSelectionEnd();
		Spannable spannable = getText();
		for (T s : spannable.getSpans(startSelection, endSelection, unsetter.getType())) {
			if (unsetter.filterHasStyle(s)) {
				T before = unsetter.createInstance();
				T after = unsetter.createInstance();
				if (spannable.getSpanStart(s) < startSelection) {
					spannable.setSpan(before, spannable.getSpanStart(s), startSelection, 0);
				}
				if (endSelection < spannable.getSpanEnd(s)) {
					spannable.setSpan(after, endSelection, spannable.getSpanEnd(s), 0);
				}
				spannable.removeSpan(s);
			}
		}
	}
	

	/**
	 * The query reaches one character past the selection end, so a cursor also sees a span that
	 * starts right at it. When that end equals the text length it is set to length minus 1; for
	 * length 10 and a cursor at 9 the query is 9..9.
	 */
	public <T> boolean isStyle(AndroidTextStyle<T> style) {
		boolean found = false;
		Spannable spannable = getText();
		int startSelection = getSelectionStart();
		int endSelection = getSelectionEnd() + 1;
		if (endSelection == spannable.length()) {
			endSelection = spannable.length() - 1;
		}
		for (T s : spannable.getSpans(startSelection, endSelection, style.getType())) {
			if (style.filterHasStyle(s)) {
				found = true;
				break;
			}
		}
		return found;

	}

	/**
	 * Clears any superscript or subscript in the selection, then always adds superscript, so a
	 * second call leaves superscript in place.
	 */
	public void toggleStyleSuperscript() {
		unsetStyleValign();
		addStyleSpan(styleSuperscript);
	}

	/**
	 * Same steps as superscript, with a subscript span added at the end.
	 */
	public void toggleStyleSubscript() {
		unsetStyleValign();
		addStyleSpan(styleSubscript);
	}


	/**
	 * Inserts the text plus a trailing space, but the span covers only the text, so the space lies
	 * outside the link. With the cursor at 3 and text "x1", "x1 " fills 3..6 and the link covers
	 * 3..5.
	 */
	public void insertLink(String url, String text) {
		Editable sb = getText();
		int currentPos = getSelectionStart();
		// With no selection the start is negative, and the insert goes to the start of the text.
		if (currentPos < 0) {
			currentPos = 0;
		}
		sb.insert(currentPos, text + " ");
		LinkSpan span = new LinkSpan(url);
		sb.setSpan(span, currentPos, currentPos + text.length(), 0);
	}
	
	public void insertText(String string) {
		Editable sb = getText();
		int currentPos = getSelectionStart();
		if (currentPos < 0) {
			currentPos = 0;
		}
		sb.insert(currentPos, string);
	}

	/**
	 * Builds the display text for values that are shown as links; citations use the in-text form
	 * of the CSL style, and any other kind yields a fixed placeholder.
	 */
	private String formatValueText(LimsAttributeValue value) {
		String s;
		if (value instanceof LimsAttributeValueDuration) {
			s = LabnoteUtil.formatDuration(((LimsAttributeValueDuration)value).getValue());
		} else if (value instanceof LimsAttributeValueTime) {
			s = AUtil.formatDateTime(getContext(), ((LimsAttributeValueTime)value).getValue());
		} else if (value instanceof LimsAttributeValueMapcoord) {
			s = TextAttrEncoder.formatCoordText((LimsAttributeValueMapcoord)value);
		} else if (value instanceof LimsAttributeValueCitation) {
			LimsAttributeValueCitation cit = ((LimsAttributeValueCitation)value);
			
			CslStyle citStyle = CitationResource.getStyle();
			s = citStyle.formatIntext(cit.getValue());
		} else {
			s = "unsupported type";
		}
		return s;
	}

	/**
	 * Text, integer and decimal values become plain text, so a save stores them as ordinary
	 * strings. Every other kind becomes a link whose URL encodes a TextElementValue, so
	 * spannedToElements can restore the value.
	 */
	public void insertValue(LimsAttributeValue value) {
		String s;
		if (value instanceof LimsAttributeValueText) {
			insertText(((LimsAttributeValueText)value).getValue());
		} else if (value instanceof LimsAttributeValueInteger) {
			LimsAttributeValueInteger c = ((LimsAttributeValueInteger)value);
			insertText("" + c.getValue());
		} else if (value instanceof LimsAttributeValueDecimal) {
			LimsAttributeValueDecimal c = ((LimsAttributeValueDecimal)value);
			insertText("" + c.getValue());
		} else {
			// everything else is inserted as a clickable link
			s = formatValueText(value);
			insertLink(TextAttrEncoder.formatURL(new TextElementValue(value)), s);
		}
	}


	
	/**
	 * A comma goes between values and a space after the last one; a value inserted as a link also
	 * brings its own trailing space.
	 */
	public void insertValues(List<LimsAttributeValue> values) {
		System.out.println("Beforeins: " + spannedToElements(getEditableText()));
		for (int i = 0; i < values.size(); i++) {
			LimsAttributeValue v = values.get(i);
			insertValue(v);
			if (i < values.size() - 1) {
				insertText(",");
			} else {
				insertText(" ");
			}
		}
	}

}
