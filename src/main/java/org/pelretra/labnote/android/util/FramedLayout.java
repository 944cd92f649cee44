/*
 * A vertical LinearLayout that draws a white frame with a centred title around its children.
 * Before each measure and layout, updateLayoutParam replaces every child's layout params with
 * margins that keep the children inside the frame, so params set by callers do not survive. onDraw
 * computes the frame and the title gap from the current size and the public titleSize and
 * outerMargin.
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
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws a frame with a text title
 * 
 */
@SuppressLint("ViewConstructor")
public class FramedLayout extends LinearLayout {
	private int marginLeft = 15;
	private int marginRight = marginLeft;
	private int marginBottom = 13;
	private int marginTop = 35;

	public String frameTitle;
	public int titleSize = 30;
	public int outerMargin = 10;

	private Paint paint;
	private Rect tbounds;

	private void init(String title) {
		frameTitle = title == null ? "unset title" : title;
		setOrientation(LinearLayout.VERTICAL);
		paint = new Paint();
		tbounds = new Rect();
		// A LinearLayout skips onDraw by default; without this the frame and title would never be
		// drawn.
		setWillNotDraw(false);
	}

	public FramedLayout(Context context) {
		super(context);
		init(null);
	}

	public FramedLayout(Context context, int title) {
		super(context);
		init(getResources().getString(title));
	}

	public FramedLayout(Context context, AttributeSet as) {
		super(context, as);
		String title = null;
		// Read from the attribute "frametitle" with no namespace; when it is missing, init falls
		// back to "unset title".
		if (as != null)
			title = as.getAttributeValue(null, "frametitle");
		init(title);
	}

	public void updateLayoutParam() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			boolean first = i == 0;
			boolean last = i == getChildCount() - 1;
			// The first child gets a 35 top margin, so it sits below the title baseline drawn at
			// titleSize (30). A single child is both first and last, so it gets both the top and
			// the bottom margin.
			int mTop = first ? marginTop : 0;
			int mBottom = last ? marginBottom : 0;
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(marginLeft, mTop, marginRight, mBottom);
			v.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		updateLayoutParam();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		updateLayoutParam();
		super.onLayout(changed, l, t, r, b);
	}

	public void addSectionView(View v) {
		this.addView(v);
		updateLayoutParam();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight();
		float w = getWidth() - 1;
		paint.setColor(Color.WHITE);
		paint.setTextSize(titleSize);
		float x1 = outerMargin;
		float y1 = titleSize; // of title & frame
		float x2 = w - outerMargin;
		float y2 = h - outerMargin;
		paint.getTextBounds(frameTitle, 0, frameTitle.length(), tbounds);
		float tx = (w - tbounds.width()) / 2;
		// The gap in the top line is 20% wider than the text. Example: a width of 401 gives w=400,
		// and a text width of 100 gives tx=150, tx1=140 and tx2=260. The line then runs from 10 to
		// 140, the text sits at 150 to 250, and the line resumes from 260 to 390.
		float tx1 = (w - tbounds.width() * 1.2f) / 2;
		float tx2 = (tbounds.width() * 1.2f + w) / 2;
		// An empty title gives one unbroken top line instead of two segments.
		if (frameTitle.equals("")) {
			canvas.drawLine(x1, y1, x2, y1, paint); // horiz (title)
		} else {
			canvas.drawText(frameTitle, tx, y1, paint); // title
			canvas.drawLine(x1, y1, tx1, y1, paint); // horiz (title)
			canvas.drawLine(tx2, y1, x2, y1, paint); // horiz2 (title)
		}
		canvas.drawLine(x1, y1, x1, y2, paint); // left
		canvas.drawLine(x2, y1, x2, y2, paint); // right
		canvas.drawLine(x1, y2, x2, y2, paint); // bottom
	}
}
