/*
 * Builds its form in code from the light server's current settings, reached through the
 * application's client. Pressing the button while the server is stopped copies the fields back
 * into those settings, stores them and starts the server; while it runs, the same button stops it.
 * Start and stop run on a new thread, and the outcome is posted to the UI thread, where an error
 * shows as a toast and the button label is set from the result.
 */
package org.pelretra.labnote.android;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;

import org.pelretra.labnote.serverlight.ServerLight;
import org.pelretra.labnote.serverlight.ServerLightSettings;

/**
 * The "Share" tab: settings of the built-in light server, which other clients can connect to, and
 * its start/stop button.
 */
public class ServerlightFragment extends SherlockFragment {
	private EditText tfPort, tfServerName, tfPassFull, tfPassReadOnly;
	private CheckBox cbWriteAccess, cbKeyAccess;
	private Button bStartStop;

	private ServerLight getServerlight() {
		// Goes through the activity on each call, so the fragment must be attached when it is
		// used.
		return ((LabnoteApplication) getActivity().getApplication()).client.serverlight;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ServerLightSettings settings = getServerlight().settings;
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvInfo = new TextView(getActivity());
		tvInfo.setText("Here you can start up a local server which others can connect to.");
		layout.addView(tvInfo);
		// The port is shown as decimal text, and startStop parses it back into an int.
		tfPort = addField(layout, "Port", "" + settings.port, InputType.TYPE_CLASS_NUMBER);
		tfServerName = addField(layout, "Server name", settings.serverName, InputType.TYPE_CLASS_TEXT);
		int pass = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		tfPassFull = addField(layout, "Full-access password", settings.passFull, pass);
		tfPassReadOnly = addField(layout, "Read-only password", settings.passReadOnly, pass);
		cbWriteAccess = new CheckBox(getActivity());
		cbWriteAccess.setText("Allow write access");
		cbWriteAccess.setChecked(settings.allowWriteAccess);
		layout.addView(cbWriteAccess);
		cbKeyAccess = new CheckBox(getActivity());
		cbKeyAccess.setText("Allow access to private keys");
		cbKeyAccess.setChecked(settings.allowKeyAccess);
		layout.addView(cbKeyAccess);
		bStartStop = new Button(getActivity());
		bStartStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startStop();
			}
		});
		layout.addView(bStartStop);
		// The label reflects whether the server is already running when the view is created.
		updateButton();
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(layout);
		return sv;
	}

	private EditText addField(LinearLayout layout, String label, String value, int inputType) {
		TextView tv = new TextView(getActivity());
		tv.setText(label + ":");
		layout.addView(tv);
		EditText tf = new EditText(getActivity());
		tf.setInputType(inputType);
		tf.setText(value);
		layout.addView(tf);
		return tf;
	}

	private void updateButton() {
		updateButton(getServerlight().isRunning());
	}

	private void updateButton(boolean running) {
		bStartStop.setText(running ? "Shut down local server" : "Start local server");
	}

	/** Stores the fields, then starts or stops the server off the UI thread. */
	private void startStop() {
		final ServerLight sl = getServerlight();
		final boolean running = sl.isRunning();
		if (!running) {
			ServerLightSettings settings = sl.settings;
			try {
				// Only the number's form is checked: text such as "" or "80a" shows a toast and
				// returns before any setting changes, while any int, even a negative one, is
				// accepted.
				settings.port = Integer.parseInt(tfPort.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), "Invalid port", Toast.LENGTH_LONG).show();
				return;
			}
			settings.serverName = tfServerName.getText().toString();
			settings.passFull = tfPassFull.getText().toString();
			settings.passReadOnly = tfPassReadOnly.getText().toString();
			settings.allowWriteAccess = cbWriteAccess.isChecked();
			settings.allowKeyAccess = cbKeyAccess.isChecked();
			// Settings are stored before start is attempted, so they are kept even if starting
			// then fails.
			sl.storeSettings();
		}
		new Thread() {
			public void run() {
				String err = null;
				try {
					if (running)
						sl.stop();
					else
						sl.start();
				} catch (IOException e) {
					err = e.getMessage();
				}
				final String msg = err;
				// The fragment may have been detached while the server started or stopped;
				// getActivity is then null and nothing is shown.
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Checked again inside the Runnable because the fragment can detach
							// between posting and running.
							if (msg != null && getActivity() != null)
								Toast.makeText(getActivity(), "Server: " + msg, Toast.LENGTH_LONG).show();
							if (bStartStop != null && getActivity() != null)
								updateButton(!running && msg == null);
						}
					});
			}
		}.start();
	}
}
