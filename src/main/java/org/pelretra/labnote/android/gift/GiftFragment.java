/*
 * Shows the objects of the application-wide gift file, held by LabnoteApplication, as a vertical
 * list of GiftHeaderView rows, and offers buttons to save it to a chosen file, load a chosen file
 * into it, email a temporary copy, or replace it with a new GiftFile. The fragment registers
 * itself as a GiftListener when its view is built and removes itself when the view is destroyed.
 * In between, giftModified rebuilds the list. Every change made here is followed by the app's
 * signalGiftChanged. A long press on a row opens a context menu to delete that object or copy it
 * in a background task.
 */
package org.pelretra.labnote.android.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.android.FilechooserActivity;
import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.gift.GiftHeaderView.ContextMenuInfoProf;
import org.pelretra.labnote.android.util.AEmail;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.giftfile.GiftObject;

/** Fragment for displaying gift files
 */
public class GiftFragment extends SherlockFragment implements GiftListener {
	
	/**
	 * Request codes that onActivityResult uses to tell which file chooser returned; they must
	 * differ from each other and from any other code this fragment starts.
	 */
	protected static final int REQUEST_LOAD = 777;
	protected static final int REQUEST_SAVE = 666;

	private View rootView;
	
	/**
	 * Row container that updateGiftList empties and refills.
	 */
	private LinearLayout llGifts;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	rootView =
    			inflater.inflate(R.layout.giftview, container, false);

		setHasOptionsMenu(true);
		
		llGifts = (LinearLayout)rootView.findViewById(R.id.llGift);
		
		Button bSave = (Button) rootView.findViewById(R.id.bGiftSave);
		bSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a selected author; if the check fails, no chooser opens.
				if (!AUtil.checkAuthorSelected(getActivity(), getClient()))
					return;
				Intent intent = FilechooserActivity.buildIntent(getActivity(), FilechooserActivity.SelectionMode.SAVE_ONE_FILE, null);
				GiftFragment.this.startActivityForResult(intent, REQUEST_SAVE);
			}
		});
		
		Button bLoad = (Button) rootView.findViewById(R.id.bGiftLoad);
		bLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FilechooserActivity.buildIntent(getActivity(), FilechooserActivity.SelectionMode.OPEN_ONE_FILE, null);
				GiftFragment.this.startActivityForResult(intent, REQUEST_LOAD);
			}
		});
		
		Button bEmail = (Button) rootView.findViewById(R.id.bGiftSendEmail);
		bEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The file goes to the default temp directory and is only removed when the VM
					// exits, so the email app can still read it after this handler returns.
					File filePath = File.createTempFile("email", ".labgift");
					filePath.deleteOnExit();
					getApp().gift.writeFile(filePath, getClient().getCurrentUserProfile(), null, false);
					AEmail em = new AEmail();
					em.attach(filePath);
					em.setBody("Labstory data attached. The software to read it can be found at www.gift-reader.example");
					em.setSubject("Labstory data");
					em.sendEmail(getActivity());
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.err_writing_data, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button bClear = (Button) rootView.findViewById(R.id.bGiftRemoveAll);
		bClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is not edited here; it is rebuilt through the change signal like any
				// other modification.
				getApp().gift = new GiftFile();
				getApp().signalGiftChanged();
			}
		});
		
		// The listener is added before the first fill, so a change made after this point is not
		// missed.
		getApp().addGiftListener(this);
		updateGiftList();
		
		return rootView;
    }
    
    @Override
    public void onDestroyView() {
    	// Without this, a later change would reach giftModified on a fragment whose view and
    	// activity are gone.
    	getApp().removeGiftListener(this);

    	super.onDestroyView();
    }
    

	private void updateGiftList() {
    	// Clearing first keeps repeated calls from duplicating rows.
    	llGifts.removeAllViews();
		
		GiftFile gift = getApp().gift;
		
		for (GiftObject ob : gift.objects) {
			GiftHeaderView giftObjectHeader = new GiftHeaderView(getActivity());
			giftObjectHeader.setInfo(ob);
			llGifts.addView(giftObjectHeader);
			// Lets a long press on the row reach onCreateContextMenu, with the menu info coming
			// from GiftHeaderView.getContextMenuInfo.
			registerForContextMenu(giftObjectHeader);
			giftObjectHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}    	
    	
    	
    }

	/**
	 * Both helpers go through getActivity, so they only work while the fragment is attached.
	 */
	private Client getClient(){ 
		return ((LabnoteApplication)getActivity().getApplication()).client;
	}

	private LabnoteApplication getApp(){ 
		return (LabnoteApplication)getActivity().getApplication();
	}

	@Override
	public void giftModified() {
		// The callback may come from any thread, and views can only be changed on the UI thread,
		// so the rebuild is posted there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateGiftList();				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOAD) { //load
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Only the first chosen file is used.
					File filePath = FilechooserActivity.getFiles(data).iterator().next();
					// Reads into the existing gift object instead of replacing it, then signals so
					// the list refreshes.
					getApp().gift.readFile(filePath, getClient().getCurrentUserProfile());
					getApp().signalGiftChanged();
					Toast.makeText(getActivity(), "Gift read", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.err_readingfile, Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == REQUEST_SAVE) { //save
			if (resultCode == Activity.RESULT_OK) {
				try {
					File filePath = FilechooserActivity.getFiles(data).iterator().next();
					String ext = ".labgift";
					// Appends the extension when it is missing: "notes" becomes "notes.labgift",
					// while "a.labgift" is kept as is.
					if (!filePath.getName().endsWith(ext))
						filePath = new File(filePath.getParentFile(), filePath.getName() + ext);
					getApp().gift.writeFile(filePath, getClient().getCurrentUserProfile(), null, false);
					Toast.makeText(getActivity(), "Gift written", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.err_writing_data, Toast.LENGTH_LONG).show();
				}
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {    	
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only gift rows get the gift menu; other views get just what the superclass adds.
        if(v instanceof GiftHeaderView){
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.context_gift, menu);
	    } 
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds for items from the gift menu, whose info is built by GiftHeaderView and
        // carries the object of the pressed row.
        ContextMenuInfoProf info = (ContextMenuInfoProf)item.getMenuInfo();
        boolean ret = true;
        
        switch (item.getItemId()) {
        case R.id.menuGiftDelete:
        	getApp().gift.removeObject(info.object);
        	getApp().signalGiftChanged();
        	break;
        case R.id.menuGiftStore:	
        	storeObjectLocally(info.object);
        	break;
        default:
        	// Unhandled items fall through to the superclass, and its return value is passed back.
        	ret = super.onContextItemSelected(item);
        }
        
        return ret;
    }

	public void storeObjectLocally(final GiftObject ob) {
		// The client is fetched on the UI thread while the fragment is attached, because the
		// background task cannot rely on getActivity.
		final Client client = getClient();
		AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					ob.copyGift(client);
				} catch (Exception e) {
					e.printStackTrace();
					// The exception is returned instead of thrown, so onPostExecute on the UI
					// thread picks which toast to show.
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception result) {
				Activity activity = getActivity();
				// The fragment may have detached while the copy ran; then no toast is shown.
				if (activity == null)
					return;
				if (result != null)
					Toast.makeText(activity,
							R.string.err_downloading, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(activity, "Gift copied",
							Toast.LENGTH_LONG).show();
			}
		};
		task.execute();
	}

}
