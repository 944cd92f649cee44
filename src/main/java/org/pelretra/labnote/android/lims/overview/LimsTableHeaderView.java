/*
 * Custom-drawn list row for one LIMS table: its object name in large white text, the reference's
 * full string below it in grey, and a cache icon at the top right once the table has a local copy.
 * The fragment sets the table and its last-copy time through setInfo before adding the row. When a
 * context-menu item is picked, the fragment reads the table back from ContextMenuInfoNotification.
 */
package org.pelretra.labnote.android.lims.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class LimsTableHeaderView extends View {

	LimsTableReference id;
	Long lastCopied;

	public LimsTableHeaderView(Context context) {
		  super(context);
		  // The cast means this view can only be created with an Activity as its context.
		  myinit((Activity)context);
	}

	public LimsTableHeaderView(Context context, AttributeSet attributeSet) {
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

	private Bitmap bmpLocalFileComplete;

	private void myinit(Activity context) {
		setId(viewID);

	  setClickable(true);

	  paintBG = new Paint();
	  paintBG.setARGB(255, 30, 30, 30);

	  paintTitle = new Paint();
	  paintTitle.setARGB(255, 255, 255, 255);
	  paintTitle.setTextSize(30);

	  paintTitle2 = new Paint();
	  paintTitle2.setARGB(255, 150, 150, 150);
	  paintTitle2.setTextSize(20);

	  paintSepLine = new Paint();
	  paintSepLine.setARGB(255, 100, 100, 100);

	  // The icon is decoded once per row when the row is created, not on every draw.
	  bmpLocalFileComplete = readBitmapForDisplay(R.drawable.fstatus_localfilecomplete);
	}

	/**
	 * Decodes a drawable resource, scaled to the screen density, with the options set below.
	 */
	private Bitmap readBitmapForDisplay(int res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither=false;                     //Disable Dithering mode
		opts.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		opts.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		opts.inScaled=true;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res, opts);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);

	  // setInfo must have been called before the first draw; a null table reference fails here.
	  canvas.drawText(id.getObjectName(), 5, 40, paintTitle);

	  canvas.drawText(id.toString(), 5, 80, paintTitle2);

	  // A null time means no time was given for this table, and zero is treated the same way, so
	  // only a non-zero time shows the icon, which is placed 50 pixels in from the right edge.
	  if (lastCopied!=null && lastCopied!=0) {
		  canvas.drawBitmap(bmpLocalFileComplete, this.getWidth()-50, 5, null);
	  }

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

	public LimsTableReference getID() {
		if (id==null) throw new RuntimeException("ID is null");
		return id;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		ContextMenuInfoNotification info = new ContextMenuInfoNotification(id);
     	return info;
	}

	public void setInfo(LimsTableReference id, Long lastCopied) {
		this.id = id;
		this.lastCopied = lastCopied;
	}

	public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo {
		public LimsTableReference tableRef;
		public ContextMenuInfoNotification(LimsTableReference id) {
			tableRef = id;
		}
	}
}
