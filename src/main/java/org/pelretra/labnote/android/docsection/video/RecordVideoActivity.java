/*
 * A full-screen activity with a camera preview view and one button that toggles recording. The
 * first press starts recording and a background thread that refreshes an elapsed-time label each
 * second on the UI thread. The second press stops recording, returns the view's file under the
 * "file" extra with RESULT_OK and finishes. The end flag stops the timer loop; it is set on stop
 * and in onDestroy.
 */
package org.pelretra.labnote.android.docsection.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.pelretra.labnote.android.R;

public class RecordVideoActivity extends Activity {

	private RecordVideoView view;

	private Button bStart;
	private TextView timertf;
	private long starttime=0;
	
	private boolean end = false;
	/**
	 * The loop tests end once per second, so it can run up to one more tick after the flag is set;
	 * the label update is posted to the UI thread because the TextView may only be touched there.
	 */
	Thread timerThread = new Thread() {
		public void run() {
			while(!end) {
				runOnUiThread(new Runnable(){@Override
				public void run() {updateTimer();};
				});
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		};
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen from turning off while the activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.recordview);
		
		view=(RecordVideoView) findViewById(R.id.camcorder_preview);
		timertf = (TextView) findViewById(R.id.recordvideo_timer);
		bStart = (Button) findViewById(R.id.recordvideo_start);
		bStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(view.isRecording()) {
					view.stopRecording();
					end=true;
					timertf.setText("");
					Intent intent=new Intent();
					intent.putExtra("file",view.getFile());
					RecordVideoActivity.this.setResult(Activity.RESULT_OK, intent);
					RecordVideoActivity.this.finish();
				} else {
					// starttime is set before the first updateTimer call so the label starts at
					// 0:00:00.
					starttime = System.currentTimeMillis();
					updateTimer();
					end=false;
					timerThread.start();
					view.startRecording();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		end=true; //kill thread
	}
	
	/**
	 * Splits the elapsed whole seconds into hours, minutes and seconds; for example, 3725 s gives
	 * h=1, leaving 125, min=2, leaving s=5, shown as "1:02:05". Hours are not padded.
	 */
	private void updateTimer() {
		int s=(int)((System.currentTimeMillis()-starttime)/1000);
		
		int h = s / 3600;
		s = s - h * 3600;
		int min = s / 60;
		s = s - min * 60;
		
		String text = h + ":" + pad0(min,2) + ":" + pad0(s,2);
		timertf.setText(text); 
	}

	/**
	 * Left-pads with zeros up to len digits; longer numbers are unchanged, so pad0(7,2) is "07"
	 * and pad0(123,2) is "123".
	 */
	private static String pad0(int n, int len) {
		StringBuilder sb=new StringBuilder();
		String num = n+"";
		for(int i=num.length();i<len;i++)
			sb.append("0");
		sb.append(num);
		return sb.toString();
	}

}
