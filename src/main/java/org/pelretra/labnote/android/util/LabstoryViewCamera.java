package org.pelretra.labnote.android.util;

import android.graphics.Matrix;
import android.view.MotionEvent;

import java.io.Serializable;

/**
 * Camera state is world-to-screen: screen = (world + pan) * scale, so pan is in world units and
 * scale is screen pixels per world unit.
 */
public class LabstoryViewCamera implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	public float panx=0f,pany=0f;
	public float scale=1f;
	
	private double panDist=0;
	private float lastdist;
	private float lastmidx;
	private float lastmidy;	

	/**
	 * Pan the view, in screen coordinates
	 **/
	public void pan(float dx, float dy) {
		//we need to know how much panning the user has done.
		panDist+=Math.sqrt(dx*dx+dy*dy)*scale;
		
		// Screen deltas are divided by scale so the world point under the finger follows it; at
		// scale 2 a 10 pixel drag moves pan by 5.
		panx+=dx/scale;
		pany+=dy/scale;
	}
	
	
	//convert world coord to screen
	public float world2cameraX(float worldx) {
		return (panx+worldx)*scale;
	}
	
	//convert world coord to screen
	public float world2cameraY(float worldy) {
		return (pany+worldy)*scale;
	}

	public float camera2worldX(float cx) {
		return cx/scale-panx;
	}
	
	public float camera2worldY(float cy) {
		return cy/scale-pany;
	}

	
	//TODO: zoom towards finger point instead of only middle point
	//zooms around the middle of the screen
	public void zoom(float f) {
		// Keeps the world point at the screen centre fixed: with width 800, scale 1 and f 2, panx
		// drops by 400 - 200 = 200.
		panx -= screenWidth/2./scale - screenWidth/2./(scale*f);
		
		pany -= screenHeight/2./scale - screenHeight/2./(scale*f);
		
		// Must come after the pan correction, which uses the old scale.
		scale*=f;
	}
	
	//the transformation matrix
	public Matrix getCameraMatrix() {
		Matrix m=new Matrix();
		// preTranslate after preScale puts the translation first, giving (p + pan) * scale as in
		// world2cameraX.
		m.preScale(scale, scale);
		m.preTranslate(panx, pany);
		return m;
	}

	@Override
	public String toString() {
		return "cam scale:"+scale+" panx:"+panx+" pany:"+pany;
	}

	
	public float scaleWorld2screen(float worldlength){
		return worldlength*scale;
	}
	public float scaleScreen2world(float screenlength){
		return screenlength/scale;
	}

	
	
	
	
	public static void main(String[] args) {
		LabstoryViewCamera cam=new LabstoryViewCamera();
		
		cam.panx=5;
		cam.pany=3;
		cam.scale=8;
		
		System.out.println(cam.getCameraMatrix());   
	}

	
	public void restrictLower() {
		if(panx>0)
			panx=0;
		if(pany>0)
			pany=0;			
	}
	/**
	 * A null limit leaves that axis unclamped; the limit keeps the right or bottom screen edge
	 * from passing maxWorld.
	 */
	public void restrictUpper(Float maxWorldX,Float maxWorldY) {
		//only let panx to go to this limit
		Float lim;
		if(maxWorldX!=null){
			lim=maxWorldX-scaleScreen2world(screenWidth);
			if(panx<-lim)
				panx=-lim;
		}
		
		//only let pany to go to this limit
		if(maxWorldY!=null){
			lim=maxWorldY-scaleScreen2world(screenHeight);
			if(pany<-lim)
				pany=-lim;
		}
		System.err.println("pan: "+panx+"  "+pany);
	}
	
	private boolean hasMoved=false;
	public void handleTwoFingers(MotionEvent event) {
		float px0 = event.getX(0);
		float py0 = event.getY(0);
		float px1 = event.getX(1);
		float py1 = event.getY(1);
		
		//works only approximately in reality for the pans
		float midx=(px0+px1)/2;
		float midy=(py0+py1)/2;	
		
		float dmidx=midx-lastmidx;
		float dmidy=midy-lastmidy;	
		
		float dist=(float)Math.sqrt((px0-px1) * (px0-px1) +   (py0-py1) *(py0-py1));
		
		if(event.getAction()==MotionEvent.ACTION_MOVE){		
			pan(dmidx,dmidy);
	
			// A one-finger event sets lastdist to 0, so the first two-finger move after it pans
			// without a zoom jump.
			if(lastdist!=0){
				zoom(dist/lastdist);
			}
		}
	
		// Stored for every action, not only moves, so the next delta starts from the latest touch
		// point.
		lastmidx=midx;
		lastmidy=midy;		
		lastdist=dist;
	}

	public void handleOneFinger(MotionEvent event) {
		float px0 = event.getX(0);
		float py0 = event.getY(0);
		
		float midx=px0;
		float midy=py0;	
		
		float dmidx=midx-lastmidx;
		float dmidy=midy-lastmidy;	
		
		if(event.getAction()==MotionEvent.ACTION_MOVE){		
			pan(dmidx,dmidy);
		}
	
		lastmidx=midx;
		lastmidy=midy;		
		// Clears the pinch distance so a later two-finger gesture does not zoom against a stale
		// spread.
		lastdist=0;
	}

	public void setHasMoved(MotionEvent event) {
		// Any non-move action ends the gesture and resets the accumulated pan distance.
		hasMoved=event.getAction()==MotionEvent.ACTION_MOVE;
		if(!hasMoved)panDist=0;
    }
	
	/**
	 * Has moved more than X pixels
	 */
	public boolean hasMoved(){
		// Moves totalling 20 or fewer scaled pixels count as no move, so taps are not taken as
		// drags.
		return hasMoved&&panDist>20;
	}

	//measured in world coord.
	public void setMidPos(float x,float y,int measuredWidth, int measuredHeight) {
		// Centres world point (x, y) on a view of the given size at the current scale.
		panx=-x+measuredWidth/(scale*2);
		pany=-y+measuredHeight/(scale*2);
	}

	
	
	//set from the surrounding canvas
	public int screenWidth,screenHeight;
	public void setMeasures(int measuredWidth, int measuredHeight) {
		screenWidth=measuredWidth;
		screenHeight=measuredHeight;
	}

}
