/*
 * Adds touch handling to TableView: gestures with two fingers and with one finger are passed to
 * the camera, and a one-finger release with no camera movement selects the cell under the finger
 * or clears the selection. After each camera change, restrictCam keeps the camera within the
 * table's extent.
 */
package org.pelretra.labnote.android.docsection.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("ViewConstructor")
public class EditableTableView extends TableView
{
	private Context context;
	
	public EditableTableView(Context context)
	{
		super(context);
		myinit2(context);
	}

	public EditableTableView(Context context, AttributeSet attr)
	{
		super(context, attr);
		myinit2(context);
	}
	
	private void myinit2(Context context)
	{
		this.context=context;
	}
	

	//--------------- User interface -----------------------		
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			//Move the camera
			super.onTouchEvent(event);
			if(event.getPointerCount()>1)
			{
				cam.handleTwoFingers(event);
				restrictCam();
			}			
			else if(event.getPointerCount()==1)
			{
				cam.handleOneFinger(event);
				restrictCam();
						
				// Only a release after which the camera has not moved counts as a tap; a drag that
				// moved the view selects nothing.
				if((event.getActionMasked()&MotionEvent.ACTION_UP)>0 && !cam.hasMoved())
				{
					//Map the touch to a particular grid cell
					float x=cam.camera2worldX(event.getX(0));
					// The touch point is converted through the camera so the hit test stays right
					// at any zoom or pan.
					float y=cam.camera2worldY(event.getY(0));
					
					//Get which cell that was
					Integer col = getColumnFromPos(x);
					Integer row = getRowFromPos(y);
					
					// A null row or column means the touch fell outside the grid, so the selection
					// is cleared.
					if(col!=null && row!=null)
					{
						TableSelection sel = new TableSelection(row, col);
						setSelection(sel);
					}
					else
						setSelection(null);
				}
			}
			cam.setHasMoved(event);
			invalidate();
			return true;
		}

		private void restrictCam()
		{
			int numcol = tableObject.getNumColumns();
			int numrow = tableObject.getNumRows();
			if(numcol>0 && numrow>0)
			{
				// The table's extent is the last column's position plus its width; for example, a
				// last column at 300 that is 100 wide gives 400. A table with no rows or no
				// columns gets an upper bound of 0,0.
				float totw = getColumnPos(numcol-1) + getColumnWidth(numcol-1);
				float toth = getRowPos(numrow-1) + getRowHeight(numrow-1);
				
				cam.restrictUpper(totw,toth);
			}
			else
				cam.restrictUpper(0f,0f);
			cam.restrictLower();
		}
	
}
