/*
 * Custom-drawn row that shows one author profile: its author ID, its key type, whether it holds a
 * secret key, and icons for local and remote presence. The row is filled dark green when it is the
 * client's current profile. setInfo must run before the first draw, because onDraw reads the
 * profile without a null check. The row takes whatever width it is offered, is fixed at 100 px
 * tall, and passes its profile to context menus through ContextMenuInfoDoc.
 */
package org.pelretra.labnote.android.userprof;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;

public class UserProfHeaderView extends View{
	
	/**
	 * Static, so it is assigned once and every instance shares the same view ID.
	 */
	private static int viewID = AUtil.generateViewId();
	
	private AuthorProfile ai;
	private boolean existLocal;
	private boolean existRemote;

	private Paint paintBG;
	private Paint paintTitle;
	private Paint paintTitle2;
	private Paint paintSepLine;

	private Bitmap bmpLocalFileComplete;
	private Bitmap bmpRemoteFileComplete;
	
	private Client client;
	
	public UserProfHeaderView(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context throws ClassCastException.
		myinit((Activity)context);
	}
	
	public UserProfHeaderView(Context context, AttributeSet attrs) {
		super(context,attrs);
		myinit((Activity)context);
	}
	
	private void myinit(Activity context) {
		setId(viewID);
		setClickable(true);

		paintBG = new Paint();
		paintBG.setARGB(255, 30, 100, 30);

		paintTitle = new Paint();
		paintTitle.setARGB(255, 255, 255, 255);
		paintTitle.setTextSize(30);

		paintTitle2 = new Paint();
		paintTitle2.setARGB(255, 255, 255, 255);
		paintTitle2.setTextSize(20);

		paintSepLine = new Paint();
		paintSepLine.setARGB(255, 100, 100, 100);

		// Kept so that onDraw can check the current profile on every draw.
		client = ((LabnoteApplication)context.getApplication()).client;

		bmpLocalFileComplete = readBitmapForDisplay(R.drawable.fstatus_localfilecomplete);
		bmpRemoteFileComplete = readBitmapForDisplay(R.drawable.fstatus_remotefilecomplete);
	}
	
	/**
	 * Decodes the resource scaled to the screen density. inPurgeable and inInputShareable let the
	 * system drop the pixel data under memory pressure and decode it again when needed.
	 */
	private Bitmap readBitmapForDisplay(int resID){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;                     //Disable Dithering mode
		opts.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		opts.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		opts.inScaled = true;
		return BitmapFactory.decodeResource(getResources(), resID, opts); 
	}


	/**
	 * Carries the row's profile to whoever handles the context menu, through getContextMenuInfo.
	 */
	public static class ContextMenuInfoDoc implements ContextMenu.ContextMenuInfo {
		public AuthorProfile ai;

		public ContextMenuInfoDoc(AuthorProfile id) {
			ai = id;
		}
	}

	/**
	 * Call before drawing!
	 */
	public void setInfo(AuthorProfile aif, boolean existLocal, boolean existRemote, boolean forceDownload){
		this.ai = aif;
		this.existLocal = existLocal;
		this.existRemote = existRemote;
	}

	@Override
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);

		//Highlight the profile that is active
		if(client.getCurrentUserProfile()!=null && client.getCurrentUserProfile().authorID.equals(ai.authorID)){
			// Fills the whole row only when this profile's author ID equals the current profile's.
			canvas.drawRect(0, 0, getWidth(), getHeight(), paintBG);
		}

		
		
		//Print title
		canvas.drawText(ai.authorID.toString(),
				5, 40, paintTitle);

		
		//Check key type
		String info="";
		if(ai.key!=null){
			// With a secret key present, the line reads " Key-type:<type>   +Secret key".
			info += " Key-type:"+KeyTypeRegistry.getTypeForKey(ai.key);
			
			if(ai.key.hasSecretKey()){
				info += "   +Secret key";
			}
				
		}else{
			info += " No crypto key";
		}
		canvas.drawText(info,
				5, 80, paintTitle2);

		//Print icons indicating status
		if(existLocal)
			canvas.drawBitmap(bmpLocalFileComplete, getWidth()-50, 5, null);
		// The remote icon sits 42 px left of the local icon's position, and both icons are 5 px
		// from the top.
		if(existRemote)
			canvas.drawBitmap(bmpRemoteFileComplete, getWidth()-92, 5, null);

		//Draw lines
		canvas.drawLine(5, getHeight()-1, getWidth()-5, getHeight()-1, paintSepLine);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is read but ignored. The fixed 100 px leaves room for the title baseline
		// at 40 and the key line at 80.
		int w = MeasureSpec.getSize (widthMeasureSpec);
		MeasureSpec.getSize (heightMeasureSpec);
		setMeasuredDimension(w, 100);
	}
	

	public AuthorProfile getAI(){
		// Throws instead of returning null when setInfo has not been called.
		if(ai==null)
			throw new RuntimeException("Info is null");
		return ai;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Wraps the current profile, which is null until setInfo has run.
		return new ContextMenuInfoDoc(ai);
	}

}
