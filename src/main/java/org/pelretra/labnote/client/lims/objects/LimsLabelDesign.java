/*
 * Holds a printable label layout: size, margins, orientation, copy count, font and barcode sizes,
 * and an ordered list of text lines with %name% placeholders. formatLine fills those placeholders
 * from a LimsLabelDatasource. toTuple and fromTuple store the design, and the copy constructor
 * reuses them to duplicate one.
 */
package org.pelretra.labnote.client.lims.objects;

import java.util.LinkedList;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsLabelDesign
{
	public String name = "";
	public int width, height;
	public int horizontalMargin = 0;
	public int verticalMargin = 0;
	public boolean isHorizontal = true;
	public int parallelCopies = 1;
	public LinkedList<String> lines = new LinkedList<String>();
	public int fontSize = 5;
	public int barcodeSize = 100;

	public LimsLabelDesign()
	{
	}

	public LimsLabelDesign(LimsLabelDesign o)
	{
		// Copies through a tuple round trip, so this design gets its own lines list filled with
		// the other's strings.
		fromTuple(o.toTuple());
	}

	/**
	 * Moves the line one place up. For example, moveUp(2) on [a, b, c] gives [a, c, b]. Index 0 is
	 * left where it is.
	 */
	public void moveUp(int index)
	{
		if (index > 0)
			lines.add(index - 1, lines.remove(index));
	}

	public void moveDown(int index)
	{
		// The last line cannot move down, so that index is ignored.
		if (index < lines.size() - 1)
			lines.add(index + 1, lines.remove(index));
	}

	public String getLine(int index)
	{
		return lines.get(index);
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof LimsLabelDesign)
		{
			LimsLabelDesign other = (LimsLabelDesign) obj;

			if (this.name.equals(other.name)
					&& this.width == other.width
					&& this.height == other.height
					&& this.horizontalMargin == other.horizontalMargin
					&& this.verticalMargin == other.verticalMargin
					&& this.isHorizontal == other.isHorizontal
					&& this.parallelCopies == other.parallelCopies
					&& this.lines.equals(other.lines)
					&& this.fontSize == other.fontSize
					&& this.barcodeSize == other.barcodeSize)

			{
				result = true;
			}
		}
		return result;
	}

	public TupleFormat toTuple()
	{
		TupleFormat tf = new TupleFormat(
				new TupleFormat("name", name),
				new TupleFormat("width", width),
				new TupleFormat("height", height),
				new TupleFormat("marginh", horizontalMargin),
				new TupleFormat("marginv", verticalMargin),
				new TupleFormat("ishorizontal", isHorizontal),
				new TupleFormat("pcopies", parallelCopies),
				new TupleFormat("fontsize", fontSize),
				new TupleFormat("barcodesize", barcodeSize));

		for (String s : lines)
			tf.addElement(new TupleFormat("line", s));
		return tf;
	}

	/**
	 * Every field except fontsize and barcodesize must be present. Those two keep their current
	 * values when absent. Lines are appended to the existing list rather than replacing it.
	 */
	public void fromTuple(TupleFormat tf)
	{

		name = tf.findTuple("name").getString(1);
		width = tf.findTuple("width").getInt(1);
		height = tf.findTuple("height").getInt(1);
		horizontalMargin = tf.findTuple("marginh").getInt(1);
		verticalMargin = tf.findTuple("marginv").getInt(1);
		isHorizontal = tf.findTuple("ishorizontal").getBoolean(1);
		parallelCopies = tf.findTuple("pcopies").getInt(1);

		for (TupleFormat t : tf.findTuples("line"))
			lines.add(t.getString(1));

		if (tf.findTuple("fontsize") != null)
			fontSize = tf.findTuple("fontsize").getInt(1);
		if (tf.findTuple("barcodesize") != null)
			barcodeSize = tf.findTuple("barcodesize").getInt(1);
	}

	public int lineCount()
	{
		return lines.size();
	}

	/**
	 * Copies text unchanged and replaces each %name% with the value of attribute name from src's
	 * current record. For example, "ID %sample%" with sample S1 gives "ID S1". "%%" gives a single
	 * "%", and an unclosed "%" makes the whole result "Missing %".
	 */
	public String formatLine(int i, LimsLabelDatasource src)
	{
		String line = lines.get(i);
		StringBuilder sbout = new StringBuilder();
		for (int pos = 0; pos < line.length(); pos++)
		{
			if (line.charAt(pos) == '%')
			{
				pos++;
				StringBuilder sbvar = new StringBuilder();
				boolean gotit = false;
				for (; pos < line.length(); pos++)
				{
					if (line.charAt(pos) == '%')
					{
						gotit = true;
						break;
					} else
						sbvar.append(line.charAt(pos));
				}
				if (!gotit)
					return "Missing %";
				String var = sbvar.toString();
				if (var.equals(""))
					sbout.append('%');
				else
					sbout.append(src.getValue(var));

			} else
				sbout.append(line.charAt(pos));
		}

		return sbout.toString();
	}
}
