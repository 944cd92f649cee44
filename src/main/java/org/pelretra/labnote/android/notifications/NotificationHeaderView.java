/*
 * Draws one fixed-height row for a notification and hands its id to the context menu. setInfo
 * stores the id, and each onDraw reads the notification afresh from the client's notification
 * storage. It then paints a title line, a sender line and a separator at the bottom. The view must
 * be built with an Activity context, because the client comes from that activity's application.
 * getContextMenuInfo wraps the stored id so a context menu handler can tell which notification was
 * pressed.
 */
package org.pelretra.labnote.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import java.io.IOException;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;

/** Header of a notification. It is only the header, clicking on a notification
 * header will not open the notification, viewing a notification must be done
 * via a context menu. */
public class NotificationHeaderView extends View {

  /**
   * Generated once for the class, so every header view gets this same id.
   */
  private static int viewID = AUtil.generateViewId();
  
  private Paint paintBG, paintTitle, paintTitle2, paintSepLine;
  private NotificationID notificationID;
  private Client client;

  public NotificationHeaderView(Context context) {
    super(context);
    // The cast throws ClassCastException if the context is not an Activity.
    myinit((Activity)context);
  }
  
  public NotificationHeaderView(Context context, AttributeSet attrs) {
    super(context,attrs);
    myinit((Activity)context);
  }

  private void myinit(Activity context) {
    setId(viewID);
    setClickable(true);
    
    paintBG = new Paint();
    paintBG.setARGB(255, 30,30,30);
    
    paintTitle = new Paint();
    paintTitle.setARGB(255, 0xff, 0xff, 0xff);
    paintTitle.setTextSize(30);

    paintTitle2 = new Paint();
    paintTitle2.setARGB(255, 0xff, 0xff, 0xff);
    paintTitle2.setTextSize(20);
    
    paintSepLine = new Paint();
    paintSepLine.setARGB(255,100,100,100);
    
    // The client is read once here and kept for every later onDraw.
    LabnoteApplication app = (LabnoteApplication)context.getApplication();
    client = app.client;
  }
  
  public void setInfo(NotificationID n) {
    this.notificationID = n;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    try {
      // Fetched on every draw, so a redraw shows the stored state at that moment; an IOException
      // skips the title and shows an error in the sender row instead.
      Notification n = client.notificationStorage.getNotification(notificationID);
      
      canvas.drawText(getResources().getText(R.string.from) + " " + n.getFrom(),
          5, 80, paintTitle2);

      // The title depends on the concrete notification type: signature and attention requests show
      // a localized prefix plus the document id, and a message shows its own title.
      String titleText;
      if (n instanceof NotificationRequestSignature) {
        NotificationRequestSignature ns = (NotificationRequestSignature)n;
        titleText = getResources().getText(R.string.notification_please_sign) + ": " +
            ns.getDocumentID();
      } else if (n instanceof NotificationRequestAttention) {
        NotificationRequestAttention ns = (NotificationRequestAttention)n;
        titleText = getResources().getText(R.string.notification_have_a_look_at) + ": " +
            ns.getDocumentID();
      } else if (n instanceof NotificationMessage) {
        NotificationMessage ns = (NotificationMessage)n;
        titleText = ns.getTitle();
      } else {
        titleText = "<unsupported notification>";
      }
      canvas.drawText(titleText, 5, 40, paintTitle);
    } catch (IOException e) {
      // Drawn at the sender line's baseline, y 80; the separator below is still drawn after a
      // failure.
      canvas.drawText("Unable to read notification data", 5, 80, paintTitle2);
    }
    
    canvas.drawLine(5, getHeight()-1, getWidth()-5, getHeight()-1, paintSepLine);
}

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Width is the size from the parent's spec and height is always 100 pixels, which fits
    // baselines 40 and 80 and the separator at y 99.
    this.setMeasuredDimension(parentWidth, 100);
  }
  
  public NotificationID getID() {
    // Fails fast when setInfo has not been called yet.
    if (notificationID == null)
      throw new RuntimeException("Info is null");
    return notificationID;
  }
  
  public static class ContextMenuInfoNotification implements ContextMenu.ContextMenuInfo {
    public NotificationID ai;
    public ContextMenuInfoNotification(NotificationID id) {
      this.ai = id;
    }
  }

  @Override
  protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
    // The id is null if setInfo was never called; the fragment casts this object back and reads
    // ai.
    return new NotificationHeaderView.ContextMenuInfoNotification(notificationID);
  }
}
