/*
 * Builds its screen in code: a large centred message above an OK button whose only job is to
 * finish the activity. Once the screen is set, the vibrator service, when the device has one,
 * plays a single pattern.
 */
package org.pelretra.labnote.android.smallutil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelretra.labnote.android.R;

/**
 * Shown when a countdown of TimerActivity has run out: a message, a short vibration and a button
 * that dismisses it.
 */
public class TimerIsUpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView tv = new TextView(this);
		tv.setText("Time is up!");
		tv.setTextSize(40);
		layout.addView(tv);
		Button bOK = new Button(this);
		bOK.setText(R.string.ok);
		bOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(bOK);
		setContentView(layout);
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern in milliseconds: start at once, buzz 500, pause 300, buzz 500. The repeat index
		// -1 plays it once.
		if (vib != null)
			vib.vibrate(new long[] { 0, 500, 300, 500 }, -1);
	}
}
