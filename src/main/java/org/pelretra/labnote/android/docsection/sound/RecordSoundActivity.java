/*
 * One button toggles recording: the first tap sets up a MediaRecorder that writes AAC audio in an
 * MPEG-4 container to a new temp file in the cache directory, and the second tap stops it and
 * returns the file as the result. If setup fails, a toast is shown and the button stays ready to
 * try again.
 */
package org.pelretra.labnote.android.docsection.sound;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import org.pelretra.labnote.android.R;

/**
 * Records sound from the microphone into a temporary file; returns it under the "file" extra.
 */
public class RecordSoundActivity extends Activity {
	private MediaRecorder recorder;
	private File file;
	private Button bRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		bRecord = new Button(this);
		bRecord.setText(R.string.start);
		bRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recorder == null)
					startRecording();
				else
					stopRecording();
			}
		});
		layout.addView(bRecord);
		setContentView(layout);
	}

	private void startRecording() {
		try {
			file = File.createTempFile("sound", ".m4a", getCacheDir());
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs the source, then the output format, then encoder and file, all
			// before prepare and start; another order throws.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			bRecord.setText(R.string.stop);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing recorder makes the next tap call startRecording again rather than
			// stopRecording.
			recorder = null;
			Toast.makeText(this, R.string.err_writing_data, Toast.LENGTH_LONG).show();
		}
	}

	private void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
		setResult(RESULT_OK, new Intent().putExtra("file", file));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases a recorder still held if the activity closes without the second tap.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
