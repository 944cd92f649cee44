/*
 * A LinearLayout that holds two children of its own, a title bar and an inner content layout, and
 * routes views added by callers into the content layout. With isVertical, the outer layout is
 * horizontal with the content on the left and a VerticalTitleBar on the right. Otherwise it is
 * vertical with a HorizontalTitleBar on top. The title bar is exposed as frameButton, and only the
 * three-argument constructor can choose the vertical form.
 */
package org.pelretra.labnote.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a title bar placed beside its section content
 * 
 */
@SuppressLint("ViewConstructor")
public class FramedLayoutWithButton extends LinearLayout {

	public View frameButton;
	private String frameTitle;
	private LinearLayout layoutSectionContent;

	private void init(Context context, String title, boolean isVertical) {
		frameTitle = title == null ? "unset title" : title;
		layoutSectionContent = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		layoutParams.setMargins(0, 0, 0, 0);
		if (isVertical) {
			setOrientation(LinearLayout.HORIZONTAL);
			layoutSectionContent.setOrientation(LinearLayout.VERTICAL);
		} else {
			setOrientation(LinearLayout.VERTICAL);
			layoutSectionContent.setOrientation(LinearLayout.HORIZONTAL);
		}
		if (isVertical) {
			VerticalTitleBar b = new VerticalTitleBar(context);
			b.setText(frameTitle);
			frameButton = b;
		} else {
			HorizontalTitleBar b = new HorizontalTitleBar(context);
			b.setText(frameTitle);
			frameButton = b;
		}

		if (isVertical) {
			// super.addView is required here, because this class's addView(View) sends views into
			// layoutSectionContent and would try to put the content layout inside itself.
			super.addView(layoutSectionContent, layoutParams);
			super.addView(frameButton, layoutParams);
		} else {
			super.addView(frameButton, layoutParams);
			super.addView(layoutSectionContent, layoutParams);
		}
		setWillNotDraw(false);

	}

	public FramedLayoutWithButton(Context context, AttributeSet as) {
		super(context, as);
		String title = null;
		if (as != null)
			title = as.getAttributeValue(null, "frametitle");
		init(context, title, false);
	}

	public FramedLayoutWithButton(Context context) {
		super(context);
		init(context, null, false);
	}

	public FramedLayoutWithButton(Context context, int title, boolean isVertical) {
		super(context);
		init(context, getResources().getString(title), isVertical);
	}

	/**
	 * Runs before each measure and layout. It gives the title bar wrap-content width and
	 * match-parent height, which replaces the weight-1 params from init, and gives every content
	 * child match-parent width with zero margins. The content layout itself keeps its weight-1
	 * params.
	 */
	public void updateLayoutParam() {
		LayoutParams lparamHeader = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lparamHeader.setMargins(0, 0, 0, 0);
		frameButton.setLayoutParams(lparamHeader);
		for (int i = 0; i < layoutSectionContent.getChildCount(); i++) {
			View v = layoutSectionContent.getChildAt(i);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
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

	}

	@Override
	public void addView(View v) {
		// Views added by callers land inside the content layout, not beside the title bar.
		layoutSectionContent.addView(v);
		updateLayoutParam();
	}
}
