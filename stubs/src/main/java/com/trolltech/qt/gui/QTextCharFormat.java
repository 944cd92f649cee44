// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextCharFormat): a character format.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextCharFormat extends QTextFormat {
	public enum VerticalAlignment { AlignNormal, AlignSuperScript, AlignSubScript, AlignMiddle }

	private VerticalAlignment valign = VerticalAlignment.AlignNormal;
	private double pointSize;
	private String href = "";

	public VerticalAlignment verticalAlignment() { return valign; }
	public void setVerticalAlignment(VerticalAlignment v) { valign = v; }
	public double fontPointSize() { return pointSize; }
	public void setFontPointSize(double s) { pointSize = s; }
	public String anchorHref() { return href; }
	public void setAnchorHref(String h) { href = h; }
}
