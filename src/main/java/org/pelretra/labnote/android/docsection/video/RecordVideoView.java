/*
 * Records camera video with sound into a new temp mp4 file in the cache directory, previewing on
 * this view's own surface. isRecording follows whether a recorder exists, and getFile returns the
 * latest file once stopRecording has run.
 */
package org.pelretra.labnote.android.docsection.video;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * Camcorder preview: records camera video and sound into a temporary file while showing it.
 */
public class RecordVideoView extends SurfaceView {
	private MediaRecorder recorder;
	private File file;

	public RecordVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRecording() {
		return recorder != null;
	}

	public void startRecording() {
		try {
			file = File.createTempFile("video", ".mp4", getContext().getCacheDir());
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(file.getAbsolutePath());
			// The preview goes to this view's surface, so the view must be shown with its surface
			// created before recording starts.
			recorder.setPreviewDisplay(getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw new RuntimeException(e);
		}
	}

	public void stopRecording() {
		recorder.stop();
		recorder.release();
		// Clearing recorder makes isRecording false and lets startRecording begin a new file.
		recorder = null;
	}

	public File getFile() {
		return file;
	}
}
