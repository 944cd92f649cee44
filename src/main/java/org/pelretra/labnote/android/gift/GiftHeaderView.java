/*
 * Draws one GiftObject as a fixed-height row: a large type line and a smaller description line,
 * both taken from the viewer that AGiftObjectRegistry returns for the object's runtime class,
 * above a grey separator along the bottom edge. setInfo must be called before the view is drawn,
 * because onDraw reads the object. The view also supplies a ContextMenuInfoProf that carries its
 * object, so a context menu can tell which row was pressed.
 */
package org.pelretra.labnote.android.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;

import org.pelretra.labnote.android.gift.viewer.AGiftObjectRegistry;
import org.pelretra.labnote.android.gift.viewer.GiftObjectViewer;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.giftfile.GiftObject;

public class GiftHeaderView extends View {


	/**
	 * Computed once when the class loads, so every instance gets this same id.
	 */
	private static int viewID = AUtil.generateViewId();
	/**
	 * Kept so onDraw can resolve the localized type text through the viewer.
	 */
	private Context context;
	
	

	private Paint paint;
	private Paint paintTitle,paintTitle2;

	private int lineH = 20;
	private Paint paintSepLine;
	GiftObject ob;
	
	public GiftHeaderView(Context context) {
		super(context);
		myinit(context);
	}
	public GiftHeaderView(Context context, AttributeSet attr) {
		super(context, attr);
		myinit(context);
	}
	private void myinit(Context context) {
		setId(viewID);
		setClickable(true);
		this.context = context;
		paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		
		paintTitle = new Paint();
		paintTitle.setARGB(255, 255, 255, 255);
		paintTitle.setTextSize(30);
		
		paintTitle2 = new Paint();
		paintTitle2.setARGB(255, 200, 200, 200);
		paintTitle2.setTextSize(20);

		paintSepLine = new Paint();
		paintSepLine.setARGB(255, 100, 100, 100);
		
	}
	public void setDocumentInfo(GiftObject ob) {
		
	}
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Lookup is by the object's exact class; an unregistered class gets the Unknown viewer.
		GiftObjectViewer v = AGiftObjectRegistry.get(ob.getClass());
		
		// Baselines are fixed: the size 30 type text sits at y=40 and the size 20 description at
		// y=65, both inside the 100 pixel height set by onMeasure.
		canvas.drawText(	v.getType(context, ob), 
				5, 40, paintTitle);

		canvas.drawText(	v.getDesc(ob), 
				5, 65, paintTitle2);

		// Drawn on the last pixel row, inset 5 pixels from each side.
		canvas.drawLine(5, getHeight() - 1, getWidth() - 5,
				getHeight() - 1, paintSepLine );

		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Take the full width offered; the height is fixed
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int parentWidth = w;
		// Fixed height: max(20*0 + 80, 100) = 100, whatever height the parent offers.
		int parentHeight = Math.max(lineH * 0 + 80, 100);

		int widthSize = parentWidth;
		int heightSize = parentHeight;

		// Store our measurements
		setMeasuredDimension(widthSize, heightSize);
	
	}

	public void setInfo(GiftObject index) {
		this.ob = index;
		invalidate();
	}
	
    @Override
    protected ContextMenuInfo getContextMenuInfo() {
        // A new info object is built for each menu request and holds the row's current GiftObject.
        return new ContextMenuInfoProf(ob);
    }    

	public static class ContextMenuInfoProf implements ContextMenuInfo {
        public GiftObject object;

        public ContextMenuInfoProf(GiftObject id) {
            super();
            this.object = id;
        }
    }
	
}
