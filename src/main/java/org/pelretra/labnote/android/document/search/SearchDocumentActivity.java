package org.pelretra.labnote.android.document.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.client.Client;

/**
 * The activity for searching documents.
 * It is basically a scrollview + layout, containing all the views + buttons.
 * If called by an intent, the result is a setting of kind {@link SearchSettings},
 * enriched with the generated query. 
 */
public class SearchDocumentActivity extends Activity {
    
	/**
	 * The same key is used for the incoming intent, the returned result and the saved instance
	 * state.
	 */
	public static final String ARGNAME_SEARCH = "SEARCH";
	/**
	 * Request code for the tag chooser. The result is sent on to vBasic.addtag.
	 */
	protected static final int INTENT_ADDBASICTAG = 666;
    
    /** The data used to search. */
    private SearchSettings setting;

    /** A special view, supporting transfers back and forth. */
    SearchBasicView vBasic;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // After recreation the saved setting takes precedence over the one in the launching
        // intent.
        if (savedInstanceState!=null) {
        	// had been destroyed and recreated => conserve state
            setting=(SearchSettings) savedInstanceState.getSerializable(ARGNAME_SEARCH);
        } else {
        	// first call
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                setting = (SearchSettings) extras.getSerializable(ARGNAME_SEARCH);
            } else {
            	// The screen cannot start without a setting, because every frame binds to it.
            	throw new RuntimeException("Expects a setting in the intent");
            }
        }
        
        // build the 4 frames
        SearchCommonView vCommon = new SearchCommonView(this,setting,getClient());            
        // Kept in a field so onDestroy and onActivityResult can reach it. The other frames need no
        // callbacks.
        vBasic = new SearchBasicView(this,setting,getClient());            
        SearchBooleanView vBoolean = new SearchBooleanView(this,setting);
        SearchFavouriteView vFavourite = new SearchFavouriteView(this,setting,getClient());

        // put the 4 frames in a single scroll
        LinearLayout totalLayout = new LinearLayout(this);
        totalLayout.setOrientation(LinearLayout.VERTICAL);
        totalLayout.addView(vBoolean);
        totalLayout.addView(vBasic);
        totalLayout.addView(vCommon);
        totalLayout.addView(vFavourite);
        
        // make it scrollable, and set the page
        ScrollView sview = new ScrollView(this); 
        sview.addView(totalLayout);
        setContentView(sview);

        // Stops the keyboard from popping up for the first text field when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
        		SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sview.fullScroll(View.FOCUS_UP);
    }
    
	@Override
    protected void onDestroy() {
		// Flushes the basic form into the setting before the activity goes away.
		vBasic.onDestroy();
		super.onDestroy();
	}
	
	private Client getClient() {
		return ((LabnoteApplication)getApplication()).client;		
	}

	@Override 
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Setting fields are updated from the basic view only on search or destroy. Any edits not
	    // yet flushed are not part of this save.
	    outState.putSerializable(ARGNAME_SEARCH, setting);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==INTENT_ADDBASICTAG) {
	        if (resultCode == RESULT_OK) {
	            vBasic.addtag(data);
	        }
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
