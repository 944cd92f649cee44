/*
 * A document section for a video object that edits the object's description and moves its video
 * file between the document and local files. Upload, download and record each start an activity
 * with its own request code; onActivityResult then uploads a chosen or recorded file into the
 * object or downloads the stored file to a chosen path. setDocumentObject must run before any
 * button is pressed, since the handlers read doc and ob. Play and Download are enabled only while
 * the object holds a file, and updateLayout refreshes them after each upload. The description is
 * written back in saveContentToObject, which notifies the callback only when the text changed.
 */
package org.pelretra.labnote.android.docsection.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.android.FilechooserActivity;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

@SuppressLint("ViewConstructor")
public class DocSectionVideo extends DocSection {

	private LabstoryDocument doc;
	private DocumentObjectVideo ob;
	
	private EditText tfDescription;
	private ImageButton bPlay;
	private ImageButton bRecord;
	private Button bUpload, bDownload;

	/**
	 * The three codes must differ so onActivityResult can tell which launch a result belongs to.
	 */
	protected static final int REQUEST_DOWNLOAD=666;
	protected static final int REQUEST_UPLOAD=777;
	protected static final int REQUEST_RECORD=888;
	
	public DocSectionVideo(DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_video);
		
		// Set layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.docsection_video, null);
		addSectionView(view);
		
		// Configure 
		tfDescription = (EditText) view.findViewById(R.id.docsectionVideoDesc);
		bPlay = (ImageButton) view.findViewById(R.id.docsectionVideoPlay);
		bRecord = (ImageButton) view.findViewById(R.id.docsectionVideoRecord);
		bUpload = (Button) view.findViewById(R.id.docsectionVideoUpload);
		bDownload = (Button) view.findViewById(R.id.docsectionVideoDownload);


		bUpload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = FilechooserActivity.buildIntent(getContext(), FilechooserActivity.SelectionMode.OPEN_ONE_FILE, null);
				startActivityForResult(intent, REQUEST_UPLOAD);
			}
		});
		bDownload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ask where to save file
				Intent intent = FilechooserActivity.buildIntent(getContext(), FilechooserActivity.SelectionMode.SAVE_ONE_FILE, ob.getFileName(doc));
				startActivityForResult(intent, REQUEST_DOWNLOAD);
			}
		});
	
		bPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Copies the stored video into a temporary file and asks the system for any app
				// that views video/mp4 at that file Uri; an IOException shows the err_uploading
				// message instead.
				if(ob.hasFile(doc)) {
					try {
						File f = File.createTempFile("temp", "mp4");
						ob.downloadFile(doc, f);
						
						System.err.println("Play "+f);
				        Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), "video/mp4");
						getContext().startActivity(intent);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getContext(), R.string.err_uploading, Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(getContext(), "Nothing to play", Toast.LENGTH_LONG).show();
			}
		});
		bRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getContext(), RecordVideoActivity.class);
				startActivityForResult(intent, REQUEST_RECORD);
			}
		});
	}
	
	/**
	 * Play and Download need a stored file, so both follow hasFile; Upload and Record stay enabled
	 * throughout.
	 */
	private void updateLayout() {
		boolean enabled = ob.hasFile(doc);
		bPlay.setEnabled(enabled);
		bDownload.setEnabled(enabled);
	}
	
	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		this.doc = doc;
		ob = (DocumentObjectVideo) uob;
		
		tfDescription.setText(ob.description);
		updateLayout();
	}

	@Override
	public void saveContentToObject() {
		// The comparison must come before the assignment; assigning first would make the texts
		// always equal and the edit would never be reported.
		if(!ob.description.equals(tfDescription.getText().toString()))
			cb.editedDocument();
		ob.description = tfDescription.getText().toString();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		System.err.println("video!!! "+requestCode+"  "+data);
       // Only successful results are acted on; a cancelled chooser or recorder is just logged.
       if (resultCode == Activity.RESULT_OK) {
           if (requestCode == REQUEST_DOWNLOAD) {
        	   try {
        		   File f = FilechooserActivity.getFile(data);
        		   ob.downloadFile(doc, f);   
        	   }
               catch (IOException e) {
	               Toast.makeText(getContext(), "Error downloading", Toast.LENGTH_LONG).show();
               }
           } else if (requestCode == REQUEST_UPLOAD) {
        	   try {
        		   File filePath = FilechooserActivity.getFile(data);
        		   // The two upload paths differ only in the third argument, false for a picked
        		   // file and true for a recorded one.
        		   ob.uploadFile(doc, filePath, false);
        		   updateLayout();
        		   // The document is marked edited only after the upload returns without an
        		   // exception.
        		   cb.editedDocument();
        	   } catch (IOException e) {
        		   e.printStackTrace();
	        	   Toast.makeText(getContext(), "Error uploading", Toast.LENGTH_LONG).show();
        	   }
           } else if (requestCode == REQUEST_RECORD) {
        	   System.err.println("rec!!");
        	   System.err.println("data "+data);
        	   Bundle b=data.getExtras();
          	   System.err.println("bundle "+b);
        	   // The recorder returns its File as a serializable extra under "file", the key
        	   // RecordVideoActivity uses.
        	   File f=(File)b.getSerializable("file");
			try {
				System.out.println(f);
				ob.uploadFile(doc, f, true);
 				updateLayout();
				cb.editedDocument();
			} catch (Exception e) {
				e.printStackTrace();
        	    Toast.makeText(getContext(), "Error uploading", Toast.LENGTH_LONG).show();
			}
           }
       } else if (resultCode == Activity.RESULT_CANCELED) {
           // User cancelled
    	   System.err.println("Video, cancelled");
       }
	}
	
	/**
	 * Resolves a content Uri to a path by querying the MediaStore DATA column and reading it from
	 * the first row.
	 */
	public String getFilePathFromContentUri(Uri selectedVideoUri) {
        ContentResolver contentResolver = getContext().getContentResolver();
        String[] filePathColumn = { MediaStore.Video.Media.DATA };
        
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        
        
        System.err.println(filePath);
        return filePath;
   }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Returning false leaves every item unconsumed, since this section builds no context menu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

}
