package org.pelretra.labnote.qtclient.docsection.text;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants for the correspondence between text styles (0: plain text, 1-3: headers) and font point sizes,
 * kept as a table in both directions.
 */
public class TextDocumentPointSize {
	/**
	 * Two maps must stay inverse; adding two styles with the same point size overwrites the
	 * reverse entry.
	 */
	private Map<Integer, Double> mapStylePointsize = new HashMap<Integer, Double>();
	private Map<Double, Integer> mapPointsizeStyle = new HashMap<Double, Integer>();

	/**
	 * Instances come only from the two factory methods.
	 */
	private TextDocumentPointSize() {
	}

	/**
	 * Add a style and its point size to the pointsizes we are working with.
	 */
	public void addPointSize(int style, double pointsize) {
		mapStylePointsize.put(style, pointsize);
		mapPointsizeStyle.put(pointsize, style);
	}

	/**
	 * Return the TextDocumentPointSize for on-screen viewing
	 */
	public static TextDocumentPointSize getScreenInstance() {
		TextDocumentPointSize ps = new TextDocumentPointSize();
		// Style 1 is the largest heading; screen sizes are 22, 18, 15 and 11 points.
		ps.addPointSize(1, 22);
		ps.addPointSize(2, 18);
		ps.addPointSize(3, 15);
		ps.addPointSize(0, 11);
		return ps;
	}

	/**
	 * Return the TextDocumentPointSize for printing
	 */
	public static TextDocumentPointSize getPrinterInstance() {
		TextDocumentPointSize ps = new TextDocumentPointSize();
		ps.addPointSize(1, 15);
		ps.addPointSize(2, 13);
		ps.addPointSize(3, 10);
		ps.addPointSize(0, 8);
		return ps;
	}

	/**
	 * Get the pointsize corresponding to a given style
	 */
	public Double getPointsizeForStyle(int style) {
		return mapStylePointsize.get(style);
	}

	/**
	 * Get the style corresponding to a given pointsize
	 */
	public Integer getStyleForPointsize(double d) {
		// Returns null for any size not in the table; callers must handle that.
		return mapPointsizeStyle.get(d);
	}

	/**
	 * Return all styles that are known to the list 
	 */
	public Collection<Integer> getStyles() {
		return mapStylePointsize.keySet();
	}

}
