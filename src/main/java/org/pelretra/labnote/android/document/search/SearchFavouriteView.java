package org.pelretra.labnote.android.document.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.profile.AuthorProfile;

/** The frame allowing to save boolean query having a name */
@SuppressLint("ViewConstructor")
public class SearchFavouriteView extends FramedLayout {

	/** The setting. */
    private SearchSettings setting;

    /** The client to communicate with the server */
    private Client client;
    
    /** The linear layout within the remote. It contains one button for each saved favourite. */
    private LinearLayout list;

    /**
     * Build the view and connect to the setting. 
     * @param context It must be the activity.
     * @param setting The data may be modified by the interface.
     */
    public SearchFavouriteView(final Activity context, final SearchSettings setting, Client client) {
        // Lists saved named queries and lets the user save the current one.
        super(context, R.string.search_favourite);
        this.setting = setting;
        this.client = client;
       
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lBasic = new LinearLayout(context);
        View vBasic = inflater.inflate(R.layout.search_favourite, lBasic, true); 
        addSectionView(vBasic);

        list = (LinearLayout) vBasic.findViewById(R.id.llSearchFavouriteList);
        
        // "+" button
        Button bSearch = (Button) vBasic.findViewById(R.id.bSearchFavouriteAdd);
        bSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              	saveView(context);
            }
        });
        
        doLayout();
	}

	/**
	 * Compute the layout from the profile. 
	 */
	public void doLayout() {
        // clear the list
        list.removeAllViews();
        
        AuthorProfile prof=client.getCurrentUserProfile();
        if (prof!=null) {
	        // go through saved requests.
	        for (final FavouriteObject<DocumentQueryBookmark> ob : prof.getFavourites(DocumentQueryBookmark.class)) {
	        	// The cast ties the favourite element to a DocumentQueryBookmark, whose name and
	        	// query are used below.
	        	final DocumentQueryBookmark b = (DocumentQueryBookmark) ob;
	        	Button button = new Button(getContext());
	        	button.setText(b.name);
	        	list.addView(button);
	        	
	        	// a single click get you on the interface
	        	button.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						openFavourite(b);
					}
				});
	        	
	        	// a long touch get you a delete proposition
	        	button.setOnLongClickListener(new View.OnLongClickListener() {
	    			public boolean onLongClick(View v) {
	                	// The profile is fetched again at click time, not taken from the loop, so
	                	// the removal applies to the profile held now.
	                	AuthorProfile prof=client.getCurrentUserProfile();
	            		if (prof!=null) {
	            			try {
								prof.removeFavourite(b);
								client.storeProfile(prof);
							} catch (IOException e) {
								// If storing fails, the bookmark is still gone from the in-memory
								// profile and the list is redrawn without it.
								e.printStackTrace();
							}
		            		doLayout();
	            		}	
	    				return true;
	    			}
	    		});
	        }
        }
	}

	/**
	 * If one of the static buttons are clicked, open the interface
	 * with the query in the item. 
	 * @param b the item
	 */
	private void openFavourite(DocumentQueryBookmark b) {
    	Intent data = new Intent();
        // The saved query replaces currentQuery as it is. The form fields in the setting are left
        // unchanged.
        setting.currentQuery=b.query;
        data.putExtra(SearchDocumentActivity.ARGNAME_SEARCH, setting);
        Activity act=(Activity)getContext();
      	act.setResult(Activity.RESULT_OK,data);
      	act.finish();		
	}

	
	/** Interaction between a popup and the user, to save the query */
	private void saveView(Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(R.string.save_current_search);
		alert.setMessage(R.string.nameColon);

		// Set an EditText view to get user input 
		final EditText input = new EditText(activity);
		alert.setView(input);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// An empty name closes the dialog and saves nothing.
			if (!input.getText().toString().equals("")) {
		    	try {
		        	AuthorProfile prof=client.getCurrentUserProfile();
		        	// Only currentQuery is saved, which is the last submitted query, not the form
		        	// as it stands. With no query yet, nothing is stored.
		        	if (prof!=null && setting.currentQuery!=null) {
		        		DocumentQueryBookmark b = new DocumentQueryBookmark(input.getText().toString(),setting.currentQuery);
		        		prof.addFavourite(b);
		        		client.storeProfile(prof);	        		
		        	}
		        	doLayout();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		  }
		});

		alert.show();
	}
}
