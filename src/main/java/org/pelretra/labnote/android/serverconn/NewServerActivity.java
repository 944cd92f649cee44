/*
 * Lets the user edit the host and port of a bookmark passed in the intent and returns the edited
 * bookmark as the activity result. Saved state takes priority over the intent, so edits survive
 * the activity being recreated.
 */
package org.pelretra.labnote.android.serverconn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.connection.ServerBookmark;

public class NewServerActivity extends Activity {
	
	private ServerBookmark bookmark;
	private TextView tfHost;
	private TextView tfPort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newserver);
		
		// Read the bookmark
		if (savedInstanceState != null) {
			bookmark = (ServerBookmark) savedInstanceState.getSerializable("BOOKMARK");
		}
		else {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {				
				throw new RuntimeException("Expects a bookmark in the intent");
			}
			bookmark = (ServerBookmark) getIntent().getSerializableExtra("BOOKMARK");
		}
		
		// Initialize the fields
		tfHost = (TextView) findViewById(R.id.tfNewServerHost);
        tfPort = (TextView) findViewById(R.id.tfNewServerPort);
        tfHost.setText(bookmark.host);
        // The port is shown as text. storeDataInBookmark parses it back and keeps the old value
        // when it cannot be parsed.
        tfPort.setText(Integer.toString(bookmark.port));
		
		Button bConnect = (Button) findViewById(R.id.bNewServerConnect);
		bConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set the new bookmark result!
				storeDataInBookmark();
				Intent intent = new Intent();
				intent.putExtra("BOOKMARK", bookmark);
				// SelectServerActivity reads the bookmark under this same key when it gets
				// RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void storeDataInBookmark() {
		bookmark.host = tfHost.getText().toString();
		// An empty or non-numeric port keeps the previous port. This also
		// runs when the state is saved.
		try {
			bookmark.port = Integer.parseInt(tfPort.getText().toString());
		} catch (NumberFormatException e) {
			// keep the previous port
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are copied before saving, so a recreated activity shows the text the user
        // typed.
        storeDataInBookmark();
        outState.putSerializable("BOOKMARK", bookmark);
    }

}
