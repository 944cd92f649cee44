/*
 * Builds the frame of three one-tap searches, each of which sets the shared settings'
 * currentQuery, returns the settings as the activity result and closes the activity. The all
 * button sends a null query, the mine button filters on the current user's author id, and the
 * my-group button ORs together one group clause per favourite group. The current profile is read
 * once at construction, and when there is none the two user-based buttons are disabled.
 */
package org.pelretra.labnote.android.document.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryAuthor;
import org.pelretra.labnote.client.document.query.DocumentQueryGroup;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * The frame allowing to search commonly used sets of data.
 */
@SuppressLint("ViewConstructor")
public class SearchCommonView extends FramedLayout {

    /**
     * Build the view and connect to the setting. 
     * @param context It must be the activity.
     * @param setting The data may be modified by the interface.
     */
    public SearchCommonView(final Activity context, final SearchSettings setting, final Client client) {
        super(context, R.string.search_common);

        // Read once here and captured by the listeners below, so a profile change while the frame
        // is shown is not seen.
        final AuthorProfile ai = client.getCurrentUserProfile();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lBasic = new LinearLayout(context);
        View vBasic = inflater.inflate(R.layout.search_common, lBasic, true);
        addSectionView(vBasic);

        Button bSearchAll = (Button) vBasic.findViewById(R.id.bSearchCommonAll);
        Button bSearchMine = (Button) vBasic.findViewById(R.id.bSearchCommonMine);
        Button bSearchMyGroup = (Button) vBasic.findViewById(R.id.bSearchCommonMyGroup);
        
        // search button: all
        bSearchAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              	Intent data = new Intent();
                // Clears any query left in the settings by an earlier search.
                setting.currentQuery=null;
              	data.putExtra(SearchDocumentActivity.ARGNAME_SEARCH, setting);
              	context.setResult(Activity.RESULT_OK,data);
              	context.finish();
            }
        });
        
        // search button: mine
        if (ai!=null) {
	        bSearchMine.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	              	Intent data = new Intent();
	                setting.currentQuery=new DocumentQueryAuthor(ai.authorID.toString());
	              	data.putExtra(SearchDocumentActivity.ARGNAME_SEARCH, setting);
	              	context.setResult(Activity.RESULT_OK,data);
	              	context.finish();
	            }
	        });
	        
	        // search button: my group
	        bSearchMyGroup.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                DocumentQuery q=null;
	                // Starts from null and folds each favourite group in with orQuery, e.g. groups
	                // A and B give orQuery(orQuery(null, A), B); with no favourite groups, q stays
	                // null, the same value the all button sends.
	                for (GroupID g : ai.getFavourites(GroupID.class) ) {
	                	q=DocumentQuery.orQuery(q,new DocumentQueryGroup(g.toString()));
	                }
	                setting.currentQuery=q;
	              	Intent data = new Intent();
	              	data.putExtra(SearchDocumentActivity.ARGNAME_SEARCH, setting);
	              	context.setResult(Activity.RESULT_OK,data);
	              	context.finish();
	            }
	        });
        
        } else {
        	// Without a profile neither button gets a listener, so both are disabled rather than
        	// left clickable with no effect.
        	bSearchMine.setEnabled(false);
        	bSearchMyGroup.setEnabled(false);
        }
	}

}
