/*
 * Draws one primary key's columns as a fixed 60-px header line with a separator along its bottom
 * edge. Callers must pass it an Activity, set the key through setInfo before drawing, and can read
 * the key back through getID or the context-menu info.
 */
package org.pelretra.labnote.android.lims.docsection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;

/**
 * LIMS SINGLE RELATION ID HEADER VIEW
 *
 * Display a primary key in the LIMS document
 *
 *
 */
public class LimsPrimaryKeyHeaderView extends View{
	
	/**
	 * Context-menu payload holding the key that was shown when the menu opened.
	 */
	public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo{
		public LimsPrimaryKey ai;
		public ContextMenuInfoNotification(LimsPrimaryKey id) {
			ai=id;
		}
	}
	

	
	//This views ID is a constant
	private static int viewID = AUtil.generateViewId();

	/**
	 * Both constructors cast the context to Activity, so any other Context throws
	 * ClassCastException.
	 */
	public LimsPrimaryKeyHeaderView(Context context) {
		super(context);
		myinit((Activity) context);
	}

	public LimsPrimaryKeyHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myinit((Activity)context);
	}
	/**
	 * Null until setInfo is called; onDraw uses it without a check, so setInfo must come first.
	 */
	LimsPrimaryKey id;


	private Paint paintBG;

	private Paint paintTitle;
	private Paint paintTitle2;
	private Paint paintSepLine;


	private void myinit(Activity context) {
		// Every instance gets the same class-wide view id.
		this.setId(viewID);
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


		// Baseline 40 with 30-px text fits inside the 60-px height set in onMeasure.
		canvas.drawText("Primary key: ("+LabnoteUtil.commaSeparateLowlevel(id.getFromKeys())+")", 5, 40,paintTitle);

		// Separator at height-1, which is row 59 for the measured 60 px.
		canvas.drawLine(5, getHeight() -1, getWidth() - 5,getHeight() -1, paintSepLine);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Size from the width measurement spec
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		//Size from the height measurement spec
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);

		int resultWidth = specWidth;
		// Fixed height that ignores the height spec; width follows the size the parent's spec
		// offers.
		int resultHeight = 60;

		setMeasuredDimension(resultWidth, resultHeight);
	}



	public LimsPrimaryKey getID() {
		// Throws if no key is set, while getContextMenuInfo passes a null key through.
		if(id==null) throw new RuntimeException("ID is null");
		return id;
	}


	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new ContextMenuInfoNotification(id);
	}

	public void setInfo(LimsPrimaryKey id) {
		this.id=id;
	}









}
