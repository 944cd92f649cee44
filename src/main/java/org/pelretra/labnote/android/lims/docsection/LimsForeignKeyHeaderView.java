/*
 * Draws one foreign key as a fixed 130-px header: the source key columns, the referenced table
 * with its target columns, that table's full string form, and a bottom separator. Callers set the
 * key through setInfo before drawing and read it back through getID or the context-menu info.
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
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;

/**
 * LIMS SINGLE RELATION ID HEADER VIEW
 *
 * Display a foreign key in the LIMS document
 *
 *
 */
public class LimsForeignKeyHeaderView extends View{
	
	/**
	 * Context-menu payload holding the key that was shown when the menu opened.
	 */
	public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo{
		public LimsForeignKey ai;
		public ContextMenuInfoNotification(LimsForeignKey id) {
			ai=id;
		}
	}
	

	
	//This views ID is a constant
	private static int viewID = AUtil.generateViewId();

	/**
	 * Both constructors cast the context to Activity, so any other Context throws
	 * ClassCastException.
	 */
	public LimsForeignKeyHeaderView(Context context) {
		super(context);
		myinit((Activity) context);
	}

	public LimsForeignKeyHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myinit((Activity)context);
	}
	/**
	 * Null until setInfo is called; onDraw dereferences it without a check, so setInfo must come
	 * before the first draw.
	 */
	LimsForeignKey id;


	private Paint paintBG;

	private Paint paintTitle;
	private Paint paintTitle2;
	private Paint paintSepLine;


	/**
	 * Every instance gets the same class-wide view id.
	 */
	private void myinit(Activity context) {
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


		// Baselines at 40, 80 and 110 must stay inside the 130-px height set in onMeasure.
		canvas.drawText("Reference: ("+LabnoteUtil.commaSeparateLowlevel(id.getFromKeys())+") -> ", 5, 40,paintTitle);

		canvas.drawText(id.getReferencedTable().getObjectName()+" ("+LabnoteUtil.commaSeparateLowlevel(id.getToKeys())+")", 5, 80,paintTitle);

		canvas.drawText(id.getReferencedTable().toString(), 5, 110,paintTitle2);

		canvas.drawLine(5, getHeight() -1, getWidth() - 5,getHeight() -1, paintSepLine);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Size from the width measurement spec
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		//Size from the height measurement spec
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);

		int resultWidth = specWidth;
		// Height ignores the height spec; width takes the size the parent's spec offers.
		int resultHeight = 130;

		setMeasuredDimension(resultWidth, resultHeight);
	}



	public LimsForeignKey getID() {
		// Fails fast here, while getContextMenuInfo passes a null key through as is.
		if(id==null) throw new RuntimeException("ID is null");
		return id;
	}


	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new ContextMenuInfoNotification(id);
	}

	public void setInfo(LimsForeignKey id) {
		this.id=id;
	}









}
