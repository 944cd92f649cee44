// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextCharFormat): a character format: weight, italic, point size, vertical alignment, anchor.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextCharFormat extends QTextFormat {
	public enum VerticalAlignment { AlignNormal, AlignSuperScript, AlignSubScript, AlignMiddle }

	private VerticalAlignment valign = VerticalAlignment.AlignNormal;
	private double pointSize;
	private String href = "";
	private int weight = QFont.Weight.Normal.value();
	private boolean italic;

	public QTextCharFormat() {}

	public QTextCharFormat(QTextCharFormat o) {
		valign = o.valign;
		pointSize = o.pointSize;
		href = o.href;
		weight = o.weight;
		italic = o.italic;
		setObjectType(o.objectType());
	}

	public VerticalAlignment verticalAlignment() { return valign; }
	public void setVerticalAlignment(VerticalAlignment v) { valign = v; }
	public double fontPointSize() { return pointSize; }
	public void setFontPointSize(double s) { pointSize = s; }
	public String anchorHref() { return href; }
	public void setAnchorHref(String h) { href = h == null ? "" : h; }
	public int fontWeight() { return weight; }
	public void setFontWeight(int w) { weight = w; }
	public boolean fontItalic() { return italic; }
	public void setFontItalic(boolean b) { italic = b; }

	/**
	 * Values alone are compared here; Qt also tells a property set to its default from one never
	 * set.
	 */
	@Override public boolean equals(Object x) {
		if (!(x instanceof QTextCharFormat)) return false;
		QTextCharFormat o = (QTextCharFormat) x;
		return valign == o.valign && pointSize == o.pointSize && href.equals(o.href) && weight == o.weight && italic == o.italic && objectType() == o.objectType();
	}

	@Override public int hashCode() { return href.hashCode() + weight; }

	/** The span style Qt 4 writes for this format, "" when there is none. */
	String style() {
		String s = "";
		if (pointSize > 0) s += " font-size:" + (pointSize == Math.rint(pointSize) ? "" + (long) pointSize : "" + pointSize) + "pt;";
		if (weight > QFont.Weight.Normal.value()) s += " font-weight:600;";
		if (italic) s += " font-style:italic;";
		if (valign != VerticalAlignment.AlignNormal) s += " vertical-align:" + (valign == VerticalAlignment.AlignSubScript ? "sub" : valign == VerticalAlignment.AlignSuperScript ? "super" : "middle") + ";";
		return s;
	}
}
