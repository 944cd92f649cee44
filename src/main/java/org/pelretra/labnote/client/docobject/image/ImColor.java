/*
 * RGB colour with integer components that cannot change after construction. The class also
 * provides a fixed palette and random colours. Colours move through the tuple format as color, r,
 * g, b.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pelretra.labnote.client.document.TupleFormat;

public class ImColor implements Serializable {
	public static ImColor black = new ImColor(0, 0, 0);
	public static ImColor white = new ImColor(255, 255, 255);
	
	/**
	 * Filled once by the static block below, starting with black and white; the list itself is
	 * public and can be modified by callers.
	 */
	public static List<ImColor> standardColors = new ArrayList<ImColor>();
	
	/**
	 * Each component is Math.random()*255 truncated, so values range from 0 to 254.
	 */
	public static ImColor randomInstance() {
		return new ImColor((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
	}
	
	static {
		standardColors.add(black);
		standardColors.add(white);
		standardColors.add(new ImColor(0xff, 0, 0));
		standardColors.add(new ImColor(0, 0xff, 0xff));
		standardColors.add(new ImColor(0, 0, 0xff));
		standardColors.add(new ImColor(0, 0, 0xA0));
		standardColors.add(new ImColor(173, 216, 230));
		standardColors.add(new ImColor(128, 0, 128));
		standardColors.add(new ImColor(0xff, 0xff, 0));
		standardColors.add(new ImColor(0, 0xff, 0));
		standardColors.add(new ImColor(0xff, 0, 0xff));
		standardColors.add(new ImColor(0xC0, 0xC0, 0xC0));
		standardColors.add(new ImColor(0x80, 0x80, 0x80));
		standardColors.add(new ImColor(0xff, 165, 0));
		standardColors.add(new ImColor(165, 42, 42));
		standardColors.add(new ImColor(0x80, 0, 0));
		standardColors.add(new ImColor(0, 0x80, 0));
		standardColors.add(new ImColor(0x80, 0x80, 0));
		
		standardColors.add(new ImColor(0xfb, 0xb9, 0x17));
		standardColors.add(new ImColor(0xc8, 0x5a, 0x17));
		standardColors.add(new ImColor(0x99, 0x00, 0x12));
	}
	
	private int r, g, b;
	
	/**
	 * Leaves all components at 0, which equals black.
	 */
	public ImColor() {
	}
	public ImColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
	public int getR() {
		return r;
	}
	public int getG() {
		return g;
	}
	public int getB() {
		return b;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImColor))
			return false;
		ImColor other = (ImColor) obj;
		return r == other.r && g == other.g && b == other.b;
	}
	
	@Override
	public int hashCode() {
		// Sum of components, which stays consistent with equals; (255,0,0) and (0,255,0) both hash
		// to 255.
		return r + g + b;
	}
	
	public TupleFormat toTuple() {
		// Components sit at positions 1 to 3 after the tag, the order fromTuple reads them back.
		return new TupleFormat("color", r, g, b);
	}
	
	public static ImColor fromTuple(TupleFormat t) {
		return new ImColor(t.getInt(1), t.getInt(2), t.getInt(3));
	}
}
