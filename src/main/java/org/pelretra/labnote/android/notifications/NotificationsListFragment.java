/*
 * Lists the live notifications as header rows and lets the user delete one through a long-press
 * context menu. onCreateView inflates and fills the layout, then registers the fragment with the
 * client for events; onDestroyView unregisters it, so events reach it only while a view exists. A
 * notifications-changed event rebuilds the list on the UI thread. A deletion removes the
 * notification locally, asks the server for an update when connected, then rebuilds the list.
 */
package org.pelretra.labnote.android.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventNotificationsChanged;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.notification.NotificationID;

public class NotificationsListFragment extends SherlockFragment implements ClientEventListener {
  
  private View rootView;

  public static NotificationsListFragment init() {
    return new NotificationsListFragment();
  }
  
  private Client getClient() {
    LabnoteApplication app = (LabnoteApplication)getActivity().getApplication();
    return app.client;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.rootView = inflater.inflate(R.layout.notifications, container, false);
    // The list is filled right away, so the first display does not wait for an event.
    updateListNotifications();
    getClient().registerDocumentListListener(this);
    return this.rootView;
  }

  @Override
  public void onDestroyView() {
    getClient().unregisterDocumentListListener(this);
    super.onDestroyView();
  }

  /** Notifications come in from the server (on connecting, or deleted elsewhere). */
  public void clientEvent(ClientEvent event) {
    if (event instanceof ClientEventNotificationsChanged)
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          if (getView() != null)
            updateListNotifications();
        }
      });
  }

  public void updateListNotifications() {
    LinearLayout myLayout = (LinearLayout)rootView.findViewById(R.id.linearLayoutNotificationList);
    // The list is rebuilt from scratch each time: old headers are dropped and one new header is
    // added per live id, in the order getLiveIDs returns them.
    myLayout.removeAllViews();

    for (NotificationID info : getClient().notificationStorage.getLiveIDs()) {
      NotificationHeaderView userprofHeader = new NotificationHeaderView(getActivity());
      userprofHeader.setInfo(info);
      myLayout.addView(userprofHeader);
      // Without this a long press on a header would not open the notification menu.
      registerForContextMenu(userprofHeader);
    }
  }
    
  
  /***** Context menu *****/
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Only header views get the notification menu.
    if (v instanceof NotificationHeaderView) {
      getActivity().getMenuInflater().inflate(R.menu.context_notification, menu);
    }
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The cast holds because each header returns a ContextMenuInfoNotification from
    // getContextMenuInfo.
    NotificationHeaderView.ContextMenuInfoNotification info = 
        (NotificationHeaderView.ContextMenuInfoNotification)item.getMenuInfo();
    
    switch (item.getItemId()) {

    case R.id.menuNotificationDelete:
      try {
        getClient().notificationStorage.deleteNotification(info.ai);
        Client client = getClient();
        // Deletion is local first; the server is asked to update notifications only when the
        // connection is ready, and the list is rebuilt either way.
        if (client.connectionReady())
          client.conn.updateNotificationsRequest(client);
        updateListNotifications();
      } catch (IOException e) {
        printError("Unable to delete notification", e);
      }
      // The item counts as handled even when deletion failed and an error toast was shown.
      return true;
    default:
    }
    
    return super.onContextItemSelected(item);
  }
  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

  public void printError(String text) {
    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
  }
  
  public void printError(String text, IOException e) {
    String etext = e.getMessage();
    // Two exception types get fixed wording and no stack trace, and all others keep their own
    // message. For example, a PermissionDeniedException during delete shows "Unable to delete
    // notification: Permission denied".
    if (e instanceof PermissionDeniedException)
      etext = "Permission denied";
    else if (e instanceof ServerErrorException)
      etext = "Internal server error";
    else
      e.printStackTrace();
    printError(text + ": " + etext);
  }
}
