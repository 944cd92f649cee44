/*
 * Draws a one-line title in white on a dark blue background, sized to the text height plus spacing
 * above and below. setText stores the text and re-runs init, which sets the colours and 30-pixel
 * text size and measures texth; onMeasure and onDraw both depend on texth.
 */
package org.pelretra.labnote.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalTitleBar extends View {
	private String frameTitle = "";
	private int spacerH = 8;
	private int texth;
	private Paint pText = new Paint();

	public HorizontalTitleBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setText("foo");
	}

	public HorizontalTitleBar(Context context) {
		super(context);
		setText("foo");
	}

	public void setText(String text) {
		frameTitle = text;
		requestLayout();
		invalidate();
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(0, 0, 150));
		pText.setColor(Color.rgb(255, 255, 255));
		pText.setTextSize(30);
		Rect bounds = new Rect();
		String computeh= "Ag";
		// "Ag" has a tall capital and a descender, so its bounds give a height that covers both,
		// whatever the actual title.
		pText.getTextBounds(computeh, 0, computeh.length(), bounds);
		texth =  bounds.height();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text starts 20 pixels from the left, with its baseline at spacerH plus texth, e.g.
		// 8+texth.
		canvas.drawText(frameTitle, 20, texth+spacerH, pText);
	}

	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The desired height is the text height plus spacerH above and below, for example
		// 8+texth+8, within what the height spec allows.
		int h = spacerH * 2 + texth;

		// The width from super.onMeasure is kept. resolveSize takes the spec size when EXACTLY,
		// the smaller of h and the spec size when AT_MOST, and h when UNSPECIFIED.
		setMeasuredDimension(getMeasuredWidth(), resolveSize(h, heightMeasureSpec));
	}

}
