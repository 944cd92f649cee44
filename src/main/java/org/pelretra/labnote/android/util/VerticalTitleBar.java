/*
 * Draws a title rotated a quarter turn so it reads top to bottom on a blue strip. setText stores
 * the title and requests a new layout. onMeasure splits the title into one or two lines and sizes
 * the view from them. onDraw paints whatever lines onMeasure left in the list, so a drawing always
 * shows the split from the last measure pass.
 */
package org.pelretra.labnote.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class VerticalTitleBar extends View {
	
	public VerticalTitleBar(Context context,AttributeSet attrs,
            int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        setText("foo");
    }
	public VerticalTitleBar(Context context) {
		super(context);
		setText("foo");
	}
	public void setText(String s){
		frameTitle=s;
		
		requestLayout();
		
		invalidate();
		
		init();
	}
	
	
	
	private LinkedList<String> list=new LinkedList<String>();
	private Paint p=new Paint(),pblack=new Paint();
	private void init(){
		setBackgroundColor(Color.rgb(0,0,150));
	    p.setColor(Color.rgb(255,255,255));
	    p.setTextSize(30);
	    pblack.setColor(Color.rgb(0,0,0));
	}
	
	private int spacerWidth=10, spacerH=6;
	private String frameTitle="";
	
	private int w;
	private int h;
	
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0,h-1, w,h-1, pblack);		
		
        int texth=(int)p.getTextSize();
		canvas.translate(spacerH+(list.size()-1)*texth,spacerWidth);
		canvas.rotate(90);
		for(int i=0;i<list.size();i++){
			canvas.drawText(list.get(i), 0,i*texth,p);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int texth=(int)p.getTextSize();
		
		int minh;
		list.clear();
		// Example: "Gel: run 2" gives ind 5 and the lines "Gel: " and "run 2"; a title ending in
		// ":" yields an empty second line.
		if(frameTitle.contains(":")){
			//split after the colon and the following space, if any
			int ind=Math.min(frameTitle.indexOf(':')+2, frameTitle.length());
			list.add(frameTitle.substring(0,ind));
			list.add(frameTitle.substring(ind));
		}else{
			list.add(frameTitle);
		}
		minh=0;
		for(String s:list){
			int w=(int)p.measureText(s)+spacerWidth*2;
			if(w>minh){
				minh=w;
			}
		}
		// The width comes from the line count: two 30-pixel lines give 72, while one line gives 42
		// and is raised to 50. The height is the longest line plus side spacing.
		int i=list.size()*texth+spacerH*2;
		if(i<50)
			i=50;
		
		w=i;	
		h=minh;
		setMeasuredDimension(w, h);
	}
	
}
