/*
 * Lists the stored server bookmarks. Tapping one connects to it, and its context menu deletes it.
 * When a connection is already open, the top button disconnects. Otherwise it opens
 * NewServerActivity and adds the returned bookmark to the client's list. Each change to the list
 * is stored and the views are rebuilt.
 */
package org.pelretra.labnote.android.serverconn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ServerBookmark;

public class SelectServerActivity extends Activity {
	
	/**
	 * Matched in onActivityResult to tell this activity's new-server request apart.
	 */
	private final int REQUEST_NEWSERVER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selectserver);
		
		// Connect/disconnect button
        Button bConnectNew = (Button) findViewById(R.id.bSelectServerNew);
		if (getClient().isConnected()) {
            bConnectNew.setText(R.string.conn_disconnect);
            bConnectNew.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The disconnect runs on its own thread, and the activity closes without
                    // waiting for it.
                    new Thread() {
                        public void run() {
                            getClient().disconnect(null);
                        }
                    }.start();
                    finish();
                }
            });
		}
		else {
		    bConnectNew.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.setClass(SelectServerActivity.this, NewServerActivity.class);
    				// A fresh bookmark is sent, because NewServerActivity fails when the intent
    				// has no extras.
    				intent.putExtra("BOOKMARK", new ServerBookmark());
    				startActivityForResult(intent, REQUEST_NEWSERVER);
    				// resultCode will be set to RESULT_CANCELED if the back button is pressed
    				// callback: onActivityResult()
    			}
    		});
		}
		
		
		buildBookmarksLayout();
		
	}
	
	/**
	 * Clears the layout and rebuilds one view per bookmark. It is called after each add or delete
	 * so the screen matches the list.
	 */
	private void buildBookmarksLayout() {
		// Show the server bookmarks
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSelectServer);
        layout.removeAllViews();		
        for (final ServerBookmark bookmark : getClient().serverBookmarks) {
        	ServerBookmarkView bv = new ServerBookmarkView(this);
        	bv.setInfo(bookmark);
        	// The context menu gets its bookmark from the view's getContextMenuInfo, not from this
        	// loop.
        	this.registerForContextMenu(bv);        	
        	layout.addView(bv);
        	bv.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// Connecting happens on the UI thread right after the activity is told to
    				// close.
    				finish();
    				getClient().connect(bookmark);
    			}
    		});
        }
	}
	
	private Client getClient() {
	    return ((LabnoteApplication) getApplication()).client;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled form, for example after pressing back, adds nothing.
		if (requestCode == REQUEST_NEWSERVER && resultCode == RESULT_OK) {
			// New server config!
			ServerBookmark b = (ServerBookmark) data.getSerializableExtra("BOOKMARK");
			getClient().serverBookmarks.add(b);
			getClient().storeClientConfig();
			buildBookmarksLayout();
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is inflated only for bookmark views, which is what allows the cast in
        // onContextItemSelected.
        if (v instanceof ServerBookmarkView) {
        	getMenuInflater().inflate(R.menu.context_servers, menu);
        }
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean ret;
	    ServerBookmarkView.ContextMenuServerBookmark info = (ServerBookmarkView.ContextMenuServerBookmark) item.getMenuInfo();
	    
	    switch (item.getItemId()) {
	    case R.id.menuServersDelete:	    	
	    	// Removes the bookmark object that the long-pressed view was showing, then stores the
	    	// config and redraws the list.
	    	getClient().serverBookmarks.remove(info.server);
	    	getClient().storeClientConfig();
	    	buildBookmarksLayout();
	    	ret = true;
	    	break;
	    default:
	        ret = super.onContextItemSelected(item);
	        break;
	    }
	    
	    return ret;
	}

}
