/*
 * Custom-drawn list row for a foreign key with its source: the from-table name and key columns
 * followed by an arrow, then the to-table and its keys, each with the table's full string form
 * beneath it. setInfo must be called before the first draw, since onDraw reads the key without a
 * null check. A long press hands the key to the context-menu handler through
 * ContextMenuInfoNotification.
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
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;

public class LimsSourceForeignKeyHeaderView extends View {

	LimsForeignKeyWithSource id;

	public LimsSourceForeignKeyHeaderView(Context context) {
		  super(context);
		  // The cast means this view can only be created with an Activity as its context.
		  myinit((Activity)context);
	}

	public LimsSourceForeignKeyHeaderView(Context context, AttributeSet attributeSet) {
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
	  paintTitle.setARGB(255, 255, 255, 0);
	  paintTitle.setTextSize(30);

	  paintTitle2 = new Paint();
	  paintTitle2.setARGB(255, 150, 150, 150);
	  paintTitle2.setTextSize(20);

	  paintSepLine = new Paint();
	  paintSepLine.setARGB(255, 100, 100, 100);

	}

	@Override
	protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);

	  // Four text lines at baselines 40, 67, 100 and 127 fit inside the fixed 150-pixel height set
	  // in onMeasure, with the separator drawn on the last pixel row.
	  canvas.drawText(id.getFromTable().getObjectName()+" ("+LabnoteUtil.commaSeparateLowlevel(id.getFromKeys())+") -> ", 5, 40, paintTitle);
	  canvas.drawText(id.getFromTable().toString(), 5, 67, paintTitle2);

	  canvas.drawText(id.getToTable().getObjectName()+" ("+LabnoteUtil.commaSeparateLowlevel(id.getToKeys())+")", 5, 100, paintTitle);
	  canvas.drawText(id.getToTable().toString(), 5, 127, paintTitle2);


  	  canvas.drawLine(5, this.getHeight()-1, this.getWidth()-5, this.getHeight()-1, paintSepLine);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    @SuppressWarnings("unused")
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	    int desiredHeight = 150;
	    setMeasuredDimension(parentWidth,desiredHeight);
	}

	public LimsForeignKeyWithSource getID() {
		if (id==null) throw new RuntimeException("ID is null");
		return id;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		ContextMenuInfoNotification info = new ContextMenuInfoNotification(id);
     	return info;
	}

	public void setInfo(LimsForeignKeyWithSource id) {
		this.id = id;
	}

	public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo {
		public LimsForeignKeyWithSource ai;
		public ContextMenuInfoNotification(LimsForeignKeyWithSource id) {
			ai = id;
		}
	}
}
