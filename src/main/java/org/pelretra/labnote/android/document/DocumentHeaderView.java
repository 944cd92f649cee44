/*
 * Draws a summary card for one document search result: the title, the creation date and author,
 * one line per project, group, tag and attribute, and status icons at the top right for local and
 * remote copies, modification and conflict. onMeasure and onDraw both build the same sub-line
 * list, so the view's height grows with the number of lines it draws. setInfo swaps the entry and
 * forces a redraw, while setDocumentInfo only swaps it. A long press hands the document ID to the
 * context menu.
 */
package org.pelretra.labnote.android.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;

/** Responsible for drawing this thumbnail */ 
public class DocumentHeaderView extends View {

	/** View ID shared by all header views */ 
	private static int viewID = AUtil.generateViewId();

	private Paint paint;
	private DocumentSearchResultEntry searchResult = new DocumentSearchResultEntry();
	private Paint paintTitle;
	private Paint paintSepLine;
	private Paint paintTitle2;
	private Bitmap bmpLocalFileComplete;
	private Bitmap bmpLocalFilePartial;
	private Bitmap bmpRemoteFileComplete;
	private Bitmap bmpRemoteFilePartial;
	private Bitmap bmpModified;
	private Bitmap bmpConflict;
	/**
	 * Vertical step between sub-lines; onMeasure and onDraw both use it, so changing it moves the
	 * text and resizes the view together.
	 */
	int lineH = 20;


	////// Main functions
	public DocumentHeaderView(Context context, AttributeSet attr) {
		super(context, attr);
		myinit(context);
	}


	public DocumentHeaderView(Context context) {
		super(context);
		myinit(context);
	}


	/** common init - done from both constructors */
	private void myinit(Context context) {
		// Every instance gets this same ID, generated once when the class loads.
		setId(viewID);
		setClickable(true);
		paint=new Paint();
		paint.setARGB(255, 255, 255, 255);
		paintTitle=new Paint();
		paintTitle.setARGB(255, 255, 255, 255);
		paintTitle.setTextSize(30.f);
		paintTitle2=new Paint();
		paintTitle2.setARGB(255, 200, 200, 200);
		paintTitle2.setTextSize(20.f);
		paintSepLine=new Paint();
		paintSepLine.setARGB(255, 100, 100, 100);

		// Each instance decodes its own copy of all six icons.
		bmpLocalFileComplete = readBitmapForDisplay(R.drawable.fstatus_localfilecomplete);
		bmpLocalFilePartial = readBitmapForDisplay(R.drawable.fstatus_localfilepartial);
		bmpRemoteFileComplete = readBitmapForDisplay(R.drawable.fstatus_remotefilecomplete);
		bmpRemoteFilePartial = readBitmapForDisplay(R.drawable.fstatus_remotefilepartial);
		bmpModified = readBitmapForDisplay(R.drawable.fstatus_modified);
		bmpConflict = readBitmapForDisplay(R.drawable.fstatus_conflict);
	}
	


	/**
	 * Unlike setInfo, this does not call invalidate, so the old drawing stays until something else
	 * triggers a redraw.
	 */
	public void setDocumentInfo(DocumentSearchResultEntry info) {
		this.searchResult = info;
	}
	
	
	///////////// Draw content
	
	/** Build strings for lines after the title/author */ 
	private List<String> getsublines() {
		LinkedList<String> list=new LinkedList<String>();
		DocumentInfo info = searchResult.doc;
		// Lines are grouped in a fixed order: projects, then groups, then tags, then each
		// attribute as key=value.
		for(ProjectID id : info.projects)
			list.add("P: "+id);
		for(GroupID id : info.group)
			list.add("G: "+id);
		for(TagID id : info.tags)
			list.add("T: "+id);
		for(AttributeID id : info.attributes.keySet())
			list.add("A: "+id+"="+info.attributes.get(id));

		return list;
	}

	
	/**
	 * onDraw calls getsublines and concatenates strings, so each frame allocates new objects; the
	 * annotation silences the lint warning about that.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		DocumentInfo info=searchResult.doc;
		int iconW=42;
		String title = info.title;
		// Text baselines are at y=40 for the title and 65 for date and author; sub-line i sits at
		// 85+20*i, so the third one (i=2) is at 125.
		canvas.drawText(title, 5, 40, paintTitle);
		String str=AUtil.formatDateTime(getContext(), info.dateCreate)+"   "+info.author;
		canvas.drawText(str, 5, 40+25, paintTitle2);
		
		
		List<String> subline = getsublines();
		for(int i=0;i<subline.size();i++) 
			canvas.drawText(subline.get(i), 5, 40+45+lineH*i, paintTitle2);

		
		//local..remote..modified..conflict
		Bitmap bmpLocal = getExistsBitmapLocal(searchResult.existLocal);
		Bitmap bmpRemote = getExistsBitmapRemote(searchResult.existRemote);
		// The local icon sits 50 from the right edge, and the remote icon one icon width (42)
		// further left; any Exists value other than YES or PARTIAL draws nothing.
		if(bmpLocal!=null)
			canvas.drawBitmap(bmpLocal, getWidth()-50, 5, null);
		if(bmpRemote!=null)
			canvas.drawBitmap(bmpRemote, getWidth()-50-iconW, 5, null);

		// The second icon row starts at 52: a 5 margin, plus the 42 icon, plus another 5.
		int height2icons = 5+iconW+5;
		
		if(info.revstatus.isModified())
			canvas.drawBitmap(bmpModified, getWidth()-50-iconW, height2icons, paintSepLine);
		if(searchResult.isConflict())
			canvas.drawBitmap(bmpConflict, getWidth()-50, height2icons, paintSepLine);
		
		// Separator drawn along the bottom pixel row.
		canvas.drawLine(5, getHeight()-1, getWidth()-5, getHeight()-1, paintSepLine);
	}
	
	
	private Bitmap getExistsBitmapLocal(DocumentSearchResultEntry.Exists e) {
		if(e==DocumentSearchResultEntry.Exists.YES)
			return bmpLocalFileComplete;
		else if(e==DocumentSearchResultEntry.Exists.PARTIAL)
			return bmpLocalFilePartial;
		else
			return null;
	}
	private Bitmap getExistsBitmapRemote(DocumentSearchResultEntry.Exists e) {
		if(e==DocumentSearchResultEntry.Exists.YES)
			return bmpRemoteFileComplete;
		else if(e==DocumentSearchResultEntry.Exists.PARTIAL)
			return bmpRemoteFilePartial;
		else
			return null;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//this function sets the allocated size for this view. important
		
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		//room for title and author, plus one line for each subline
		parentHeight=75+lineH*getsublines().size()+5;
		parentHeight=Math.max(parentHeight, 100);
		
		setMeasuredDimension(parentWidth, parentHeight);
	}

	
	/** Set info */
	public void setInfo(DocumentSearchResultEntry info) {
		this.searchResult = info;
		invalidate();
	}
	
	/** For view registration */
	public DocumentID getID() {
		if(searchResult==null)
			throw new RuntimeException("Info is null");
		return searchResult.doc.documentID;
	}
	
	/////////////// Getting ready for popup
	
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo(){
		// Android passes this object to onCreateContextMenu and the menu items, so handlers can
		// tell which document was long-pressed.
		return new ContextMenuInfoProf(searchResult.doc.documentID);
	}

	public static class ContextMenuInfoProf implements ContextMenu.ContextMenuInfo {
		public DocumentID id;
		public ContextMenuInfoProf(DocumentID id){
			this.id=id;
		}
	}

	//////////////// Help

	private Bitmap readBitmapForDisplay(int res) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// inScaled lets the decoder scale each icon for the screen density.
		options.inScaled = true;
		Bitmap bmp=(BitmapFactory.decodeResource(getResources(), res, options));
		return bmp;
	}

	
}
