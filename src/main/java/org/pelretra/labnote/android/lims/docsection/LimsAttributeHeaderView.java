/*
 * Draws a fixed-height list row for one attribute, showing "Attribute: " and its id, and supplies
 * the context menu info that tells the menu handler which attribute was long-pressed. setInfo must
 * be called before the view is drawn, since drawing reads the id.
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
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;

public class LimsAttributeHeaderView extends View {
	/**
	 * Generated once for the class, so every header of this kind carries the same view id.
	 */
	private static int viewID = AUtil.generateViewId();

	LimsAttributeID id;
	LimsAttributeDeclaration decl;
	private Paint paintBG;
	private Paint paintSepLine;
	private Paint paintTitle;
	private Paint paintTitle2;
	
	public LimsAttributeHeaderView(Context context) {
		super(context);
		// The context is cast to Activity, so these views can only be created with an Activity
		// context.
		myinit((Activity) context);
	}

	public LimsAttributeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myinit((Activity) context);
	}
	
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
		// Text of size 30 with its baseline at y 40 fits inside the 60-pixel row; the separator
		// runs along the bottom pixel row, 5 pixels in from each side.
		canvas.drawText("Attribute: " + id.toString(), 5, 40, paintTitle);
		canvas.drawLine(5, getHeight()-1, getWidth()-5, getHeight()-1, paintSepLine);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	    // Takes the full width offered by the parent but always a fixed height of 60, whatever the
	    // height spec.
	    int height = 60;
	    setMeasuredDimension(parentWidth, height);
	}

	public LimsAttributeID getID() {
		if (id == null) {
			throw new RuntimeException("ID is null");
		}
		else {
			return id;
		}
	}
    
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// A long press hands this row's id to onContextItemSelected through this info object.
		return new ContextMenuInfoNotification(id);
	}

	public void setInfo(LimsAttributeID id, LimsAttributeDeclaration decl) {
		this.id = id;
		this.decl = decl;
	}

	public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo {
		public LimsAttributeID ai;
		public ContextMenuInfoNotification(LimsAttributeID id) {
			ai = id;
		}
	}
}
