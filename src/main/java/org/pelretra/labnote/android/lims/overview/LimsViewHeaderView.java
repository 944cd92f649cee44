/*
 * Custom-drawn list row for a saved LIMS view that shows only the view's name, in light cyan,
 * above a separator line. The fragment adds these rows for the user's favourites and, on a long
 * press, reads the view back from ContextMenuInfoNotification to delete it.
 */
package org.pelretra.labnote.android.lims.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.lims.objects.LimsView;

public class LimsViewHeaderView extends View {

	private LimsView id;

	public LimsViewHeaderView(Context context) {
		  super(context);
		  // The cast means this view can only be created with an Activity as its context.
		  myinit((Activity)context);
	}

	public LimsViewHeaderView(Context context, AttributeSet attributeSet) {
	  super(context, attributeSet);
	  myinit((Activity)context);
	}

	/**
	 * Generated once when the class loads, so every row of this type carries the same id.
	 */
	private static int viewID = AUtil.generateViewId();

	private Paint paintBG;
	private Paint paintTitle;
	private Paint paintTitle2;
	private Paint paintSepLine;

	private void myinit(Activity context) {
		setId(viewID);

	  setClickable(true);

	  paintBG = new Paint();
	  paintBG.setARGB(255, 30, 30, 30);

	  paintTitle = new Paint();
	  paintTitle.setARGB(255, 150, 255, 255);
	  paintTitle.setTextSize(30);

	  paintTitle2 = new Paint();
	  paintTitle2.setARGB(255, 255, 150, 150);
	  paintTitle2.setTextSize(20);

	  paintSepLine = new Paint();
	  paintSepLine.setARGB(255, 100, 100, 100);

	}

	@Override
	protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);

	  // The name is drawn at baseline 70 in the fixed 100-pixel row; setInfo must come first,
	  // because a null view fails here.
	  canvas.drawText(id.name, 5, 70, paintTitle);

  	  canvas.drawLine(5, this.getHeight()-1, this.getWidth()-5, this.getHeight()-1, paintSepLine);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    @SuppressWarnings("unused")
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	    int desiredHeight = 100;
	    setMeasuredDimension(parentWidth,desiredHeight);
	}

	public LimsView getID() {
		if (id==null) throw new RuntimeException("View is null");
		return id;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		ContextMenuInfoNotification info = new ContextMenuInfoNotification(id);
     	return info;
	}

	public void setInfo(LimsView id) {
		this.id = id;
	}

	public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo {
		public LimsView view;
		public ContextMenuInfoNotification(LimsView id) {
			view = id;
		}
	}
}
