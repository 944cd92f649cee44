/*
 * Embeds a document's sound attachment in a section view with buttons to play, record, import and
 * export it. Import, export and recording each open another activity, and onActivityResult uses
 * the request code to pass the returned file to the sound object's uploadFile or downloadFile.
 * Playing downloads the sound into a temporary file, builds a MediaPlayer on it and starts a
 * background thread that posts updateTimer to the UI thread every 100 ms to move the seek bar. The
 * click handlers, the completion callback and that thread share the mediaPlayer field and the
 * endThread flag, and the handlers read ob and doc, so setDocumentObject must run before any
 * button is used.
 */
package org.pelretra.labnote.android.docsection.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.pelretra.labnote.android.FilechooserActivity;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

@SuppressLint("ViewConstructor")
public class DocSectionSound extends DocSection implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	protected static final int REQUEST_IMPORT = 777;
	protected static final int REQUEST_SAVE = 666;
	protected static final int REQUEST_RECORD = 888;
	private MediaPlayer mediaPlayer;
	/**
	 * Setting this true stops the seek-bar thread; stopPlayer and onCompletion set it, and
	 * startTimerThread clears it.
	 */
	private boolean endThread=false;
	private DocumentObjectSound ob;
	private SeekBar seekbar;
	private ImageButton bPlay;
	private ImageButton bRecord;
	private Button bUpload;
	private Button bDownload;
	private LabstoryDocument doc;
		
	public DocSectionSound(DocSectionCallback cb, Context context)
	{
		super(cb, context, R.string.obtype_sound);
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.docsection_sound, null);
		addSectionView(view);

		seekbar=(SeekBar) view.findViewById(R.id.docsectionSoundSeek);
		bPlay=(ImageButton) view.findViewById(R.id.docsectionSoundPlay);
		bRecord=(ImageButton) view.findViewById(R.id.docsectionSoundRecord);
		bUpload=(Button) view.findViewById(R.id.docsectionSoundUpload);
		bDownload=(Button) view.findViewById(R.id.docsectionSoundDownload);

		// updateTimer scales progress to 0..1000 whatever the length of the track.
		seekbar.setMax(1000);
		
		((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		bUpload.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = FilechooserActivity.buildIntent(getContext(), FilechooserActivity.SelectionMode.OPEN_ONE_FILE, null);
				startActivityForResult(intent, REQUEST_IMPORT);
				
				cb.editedDocument();
			}});
		bDownload.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = FilechooserActivity.buildIntent(getContext(), FilechooserActivity.SelectionMode.SAVE_ONE_FILE, "sound.ogg");
				startActivityForResult(intent, REQUEST_SAVE);
			}});
		bPlay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// With no stored file there is nothing to download, so a toast is shown and the
				// player is left alone.
				if(ob.hasFile(doc))
				{
					if(isPlaying())
						stopPlayer();
					else
					{
						preparePlayer();
						// preparePlayer leaves mediaPlayer null when preparation fails and has
						// already shown its own toast.
						if(mediaPlayer!=null)
							startPlayer();
					}
				}
				else
					Toast.makeText(getContext(), "Nothing to play", Toast.LENGTH_LONG).show();;
			}});
		
		bRecord.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), RecordSoundActivity.class);
				startActivityForResult(intent, REQUEST_RECORD);
			}});
	}
	
	private void startPlayer()
	{
		mediaPlayer.start();
		bPlay.setImageResource(R.drawable.b_stop);
		startTimerThread();
	}
	private void stopPlayer()
	{
		if(mediaPlayer!=null)
		{
			endThread=true;
			// The field is nulled after release so that isPlaying turns false and the next Play
			// click builds a new player.
			mediaPlayer.release();
			mediaPlayer=null;			
			bPlay.setImageResource(R.drawable.b_play);
		}
	}
	private boolean isPlaying()
	{
		return mediaPlayer!=null && mediaPlayer.isPlaying();
	}
	private void updateLayout()
	{
		// Export only makes sense once a sound is stored, so the download button follows hasFile.
		boolean enabled = ob.hasFile(doc);
		bDownload.setEnabled(enabled);
	}

	
	
	private void startTimerThread()
	{
		endThread=false;
		new Thread()
		{
			public void run()
			{
				for(;;)
				{
					if(endThread)
						break;
					
					final Activity act=(Activity)getContext();
					if(act!=null)
					{
						// The seek bar may only be touched on the UI thread, so updateTimer is
						// posted rather than called here.
						act.runOnUiThread(new Runnable(){
							public void run()
							{
								updateTimer();
							}});
					}
					else
						break; //the user has left this activity
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
						
				}
			}
		}.start();
	}
	
	private void preparePlayer()
	{
		try
		{
			// A player that is still allocated is reused without downloading again; this includes
			// one kept after playback completed, and starting that one replays the sound from the
			// beginning.
			if(mediaPlayer==null)
			{
		        // The sound is copied to a temporary file because the MediaPlayer is given a file
		        // descriptor rather than the document object.
		        File f = File.createTempFile("temp", "");
				ob.downloadFile(doc,f);
				// A missing or empty download becomes an IOException, so it takes the same failure
				// path as a real I/O error.
				if (!f.exists() || f.length() == 0) 
					throw new IOException("file " + f + " does not exist");

				System.err.println("to play "+f);

				FileInputStream fis = new FileInputStream(f);
				FileDescriptor fd = fis.getFD();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDataSource(fd);
				// prepare is synchronous, so playback can start as soon as it returns, and
				// onPrepared has nothing to do.
				mediaPlayer.prepare();			
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// A player created before the failure is released so that the next click starts again
			// from null.
			if(mediaPlayer!=null)
			{
				mediaPlayer.release();
				mediaPlayer=null;
			}
			Toast.makeText(getContext(), "Failed to prepare media", Toast.LENGTH_LONG).show();
		}
	}

	public void updateTimer()
	{
		if(mediaPlayer!=null)
		{
			// For example, at 2500 ms of a 10000 ms track the progress is 1000*2500/10000 = 250;
			// the multiplication is done first so the integer division does not truncate the
			// fraction to 0.
			seekbar.setProgress(seekbar.getMax()*mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration());
		}
		else
			seekbar.setProgress(0);			
	}


	
	@Override
	public void onPrepared(MediaPlayer mp)
	{		
	}


	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob)
	{
		this.doc=doc;
		this.ob=(DocumentObjectSound)uob;
		updateLayout();
	}

	@Override
	public void saveContentToObject()
	{
		//nothing to do
	}
	


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==Activity.RESULT_OK)
		{
			if(requestCode == REQUEST_SAVE)
			{
				//One wants to save the file
				File f = FilechooserActivity.getFile(data);
				// The stored sound is written straight into the file the user picked, and a
				// failure is reported only by a toast.
				try
				{
					//download the sound object
					ob.downloadFile(doc, f);
				}
				catch(IOException e)
				{
					Toast.makeText(getContext(), R.string.err_downloading, Toast.LENGTH_LONG).show();
				}
			}
			else if(requestCode == REQUEST_IMPORT)
			{
				//The sound has been marked to be uploaded
				try
				{
				    File f = FilechooserActivity.getFile(data);
					// The imported file is uploaded into the sound object, then updateLayout
					// enables export for it.
					ob.uploadFile(doc,f,false);
					updateLayout();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					Toast.makeText(getContext(), R.string.err_uploading, Toast.LENGTH_LONG).show();
				}												
			}
			else if(requestCode == REQUEST_RECORD)
			{							
				//Great, a sound has been recorded. Now let's store it
				File f = (File)data.getSerializableExtra("file");
				try
				{
					// The recording arrives as a File in the "file" extra, and the document is
					// marked edited only after the upload succeeds.
					ob.uploadFile(doc, f, true);
					cb.editedDocument();					
					updateLayout();
				}
				catch(Exception e)
				{
					e.printStackTrace();	
					Toast.makeText(getContext(), R.string.err_uploading, Toast.LENGTH_LONG).show();
				}				
			}
		}
	}
	
	@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The player is not released here; it stays in mediaPlayer, so isPlaying turns false and
		// the next click restarts it.
		bPlay.setImageResource(R.drawable.b_play);
		endThread=true;
	}



	

}
