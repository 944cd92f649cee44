/*
 * Adds touch editing to the version graph view: one or two fingers move the inherited camera.
 * Tapping a node without moving toggles that node's current revision in the selected set.
 */
package org.pelretra.labnote.android.revision;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;

@SuppressLint("ViewConstructor")
public class EditableVersionGraphView extends VersionGraphView {
  
  private Context context;
  
  public EditableVersionGraphView(Context context) {
    super(context);
    myinit2(context);
  }
  
  public EditableVersionGraphView(Context context, AttributeSet attr) {
    super(context, attr);
    myinit2(context);
  }
  
  private void myinit2(Context context) {
    this.context = context;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    
    if (event.getPointerCount() > 1) {
      cam.handleTwoFingers(event);
      restrictCam();
    } else if (event.getPointerCount() == 1) {
      
      cam.handleOneFinger(event);
      restrictCam();
      
      // A tap is an event whose masked action has the ACTION_UP bit set while the camera has not
      // moved; the tap point is mapped from screen to world coordinates before the node lookup.
      if ((event.getActionMasked() & MotionEvent.ACTION_UP) > 0 && !cam.hasMoved()) {
        float x = cam.camera2worldX(event.getX(0));
        float y = cam.camera2worldY(event.getY(0));
        RevisionGraphNode node = graph.nodeAtPoint(x, y);
        if (node != null) {
          BlobID id = node.rev.getCurrentRevision();
          if (selected.contains(id))
            selected.remove(id);
          else selected.add(id);
          invalidate();
        }
        
        
      }
    }
    // Movement state is updated after the tap test, so that test sees the state from before this
    // event; returning true keeps the gesture's later events coming to this view.
    cam.setHasMoved(event);
    invalidate();
    return true;
  }
  
  private void restrictCam() {
  }
}
