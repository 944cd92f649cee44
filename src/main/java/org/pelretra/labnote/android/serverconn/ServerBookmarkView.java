/*
 * Draws one server bookmark as a fixed-height row: its name, host:port, and a separator line. It
 * also hands its bookmark to the context menu. setInfo must be called before the view is drawn,
 * because onDraw reads the bookmark's fields.
 */
package org.pelretra.labnote.android.serverconn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.connection.ServerBookmark;

public class ServerBookmarkView extends View {
	
	/**
	 * Generated once, when the class loads, so every bookmark view shares this single ID.
	 */
	private static int viewID = AUtil.generateViewId();
	private Paint paintBG;
	private Paint paintTitle;
	private Paint paintTitle2;
	private Paint paintSepLine;
	private ServerBookmark server;

	public ServerBookmarkView(Context context) {
		super(context);
		// The context is cast to Activity, so creating this view with any other kind of context
		// throws.
		myinit((Activity)context);
	}
	
	public ServerBookmarkView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    myinit((Activity)context);
	}
	
	private void myinit(Activity context) {	    
	    this.setId(viewID);
	    setClickable(true);
	    paintBG = new Paint();
	    paintBG.setARGB(255, 30, 30, 30);
	    paintTitle = new Paint();
	    paintTitle.setARGB(255, 255, 255, 255);
	    paintTitle.setTextSize(30);
	    paintTitle2 = new Paint();
	    paintTitle2.setARGB(255, 255, 255, 255);
	    paintTitle2.setTextSize(20);
	    paintSepLine = new Paint();
	    paintSepLine.setARGB(255, 100, 100, 100);
	}
	
	public void setInfo(ServerBookmark server) {
		this.server = server;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The text baselines at y=40 and y=80 both fit inside the 100-pixel height set in
		// onMeasure.
		canvas.drawText(server.servername, 5, 40, paintTitle);
		canvas.drawText(server.host + ":" + server.port, 5, 80, paintTitle2);
		// A line along the last pixel row, inset 5 pixels at each side, separates stacked rows.
		canvas.drawLine(5, getHeight() - 1, getWidth() - 5, getHeight() - 1, paintSepLine);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	    // The height is fixed at 100 whatever the parent allows. The width is the size from the
	    // parent's spec.
	    parentHeight = 100;
	    setMeasuredDimension(parentWidth, parentHeight);
	}
	
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// SelectServerActivity casts the menu info to this type to find which bookmark to delete.
		return new ContextMenuServerBookmark(server);
	}
	
	static public class ContextMenuServerBookmark implements ContextMenu.ContextMenuInfo {
		public ServerBookmark server;
		
		public ContextMenuServerBookmark(ServerBookmark server) {
			this.server = server; 
		}
	}

}
