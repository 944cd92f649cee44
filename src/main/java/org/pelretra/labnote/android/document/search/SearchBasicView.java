/*
 * Builds the basic search frame: a title field, a content field, two checkboxes, an optional date
 * range and a list of chosen favourites, all mirrored to and from a shared SearchSettings.
 * fromSetting copies the settings into the widgets at construction, toSetting copies them back,
 * and getQuery runs toSetting before asking the settings for the query, so the query always
 * matches what is on screen. Favourites are picked in SelectFromListActivity; the hosting activity
 * receives the result and passes it to addtag, which appends to the settings list and redraws the
 * buttons. The search button returns the settings, with the query, as the activity result and
 * closes the activity.
 */
package org.pelretra.labnote.android.document.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivityData;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListPrinter;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * Only a custom constructor taking the activity, the settings and the client exists, so the lint
 * check for the standard view constructors is silenced.
 */
@SuppressLint("ViewConstructor")
public class SearchBasicView extends FramedLayout {

	/**
	 * The setting, stored at the outside and automatically used/updated. 
	 */
    private SearchSettings setting;
    
    /**
     * Used by getQuery to resolve the current user for the only-mine filter, and by the add-tag
     * button to read the user's favourites.
     */
    Client client;
    
	/** The textfield containing the content */
	private TextView tfContent;
	/** The textfield containing the title */
	private TextView tfTitle;

	/** Does the user demand only to see his own documents ? */
    private CheckBox cbOnlyMine;
    /** Does the user demand only to see templates ? */
    private CheckBox cbOnlyTemplate;

    /** Where the user stack the choosen tags/authors. */
    private LinearLayout llTags;
	
	/** Do we impose a min date ? */
	private CheckBox cbDateFrom;
	/** Do we impose a max date ? */
	private CheckBox cbDateTo;
	/** The min date. */
	private DatePicker dateFrom;
	/** The max date. */
	private DatePicker dateTo;
    
    /**
     * Build the view and connect to the setting. 
     * @param context It must be the activity.
     * @param setting The data may be modified by the interface.
     */
    public SearchBasicView(final Activity context, final SearchSettings setting, Client client) {
        super(context, R.string.search_basic);
        this.setting = setting;
        this.client=client;
       
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lBasic = new LinearLayout(context);
        // With attachToRoot true, inflate returns the root lBasic itself, so vBasic is the wrapper
        // holding the inflated layout, and the findViewById calls below search inside it.
        View vBasic = inflater.inflate(R.layout.search_basic, lBasic, true); 
        addSectionView(vBasic);

        tfContent = (TextView) vBasic.findViewById(R.id.tfSearchBasicContent);
        tfTitle = (TextView) vBasic.findViewById(R.id.tfSearchBasicTitle);
        cbOnlyMine = (CheckBox) vBasic.findViewById(R.id.cbSearchBasicOnlyMyOwnDocuments);
        cbOnlyTemplate = (CheckBox) vBasic.findViewById(R.id.cbSearchBasicOnlyTemplates);
        llTags = (LinearLayout) vBasic.findViewById(R.id.llSearchBasicTags);
        cbDateFrom = (CheckBox) vBasic.findViewById(R.id.cbSearchBasicFrom);
        cbDateTo = (CheckBox) vBasic.findViewById(R.id.cbSearchBasicTo);
    	dateFrom = (DatePicker) vBasic.findViewById(R.id.dateSearchBasicFrom);
    	dateTo = (DatePicker) vBasic.findViewById(R.id.dateSearchBasicTo);

        // Must run after every widget lookup above, since it writes into all of them.
        fromSetting();
        
        // search button
        Button bSearch = (Button) vBasic.findViewById(R.id.bSearchBasic);
        bSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent data = new Intent();
                // getQuery calls toSetting first, so the settings put into the result carry the
                // latest field values along with the built query.
                setting.currentQuery=getQuery();
              	data.putExtra(SearchDocumentActivity.ARGNAME_SEARCH, setting);
              	context.setResult(Activity.RESULT_OK,data);
              	context.finish();
            }
        });
        
        Button bAddTag = (Button) vBasic.findViewById(R.id.bSearchBasicAddTag);
        bAddTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Without a profile there are no favourites to offer, so the click does nothing.
            	AuthorProfile ai = client.getCurrentUserProfile();
            	if (ai!=null) {
                	// Favourites are listed grouped by kind in this order: authors, projects,
                	// groups, tags, attributes.
                	LinkedList<FavouriteObject<?>> favs = new LinkedList<FavouriteObject<?>>();
                	favs.addAll(ai.getFavourites(AuthorID.class));
                	favs.addAll(ai.getFavourites(ProjectID.class));
                	favs.addAll(ai.getFavourites(GroupID.class));
                	favs.addAll(ai.getFavourites(TagID.class));
                	favs.addAll(ai.getFavourites(AttributeID.class));
                	
                	SelectFromListActivityData<FavouriteObject<?>> data = new SelectFromListActivityData<FavouriteObject<?>>();
                	data.available = favs;
                	data.allowSelectMultiple = true;
                	data.printer = new Printer();

                	Intent intent = new Intent();
                	intent.setClass(getContext(), SelectFromListActivity.class);
                	intent.putExtra("data", data);
                	
                	((Activity)getContext()).startActivityForResult(intent, SearchDocumentActivity.INTENT_ADDBASICTAG);
            	}
            }
        });

	}

	/**
	 * Saves the widget state into the shared settings before the view goes away.
	 */
	public void onDestroy() {
		toSetting();
	}
	/**
	 * Filll the LinearLayout with the choosen tags/authors, according to the setting.
	 */
	private void updateFavoList() {
		// Rebuilds from scratch with one button per entry in setting.favlist, labelled with its
		// toString; clicking a button removes that entry and rebuilds again.
		llTags.removeAllViews();
		for (final FavouriteObject<?> ob : setting.favlist) {
			Button b = new Button(getContext());
			b.setText(ob.toString());
			b.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					// remove(Object) drops the first element equal to ob, so if the same favourite
					// was added twice, one click removes one copy.
					setting.favlist.remove(ob);
					updateFavoList();
				}
			});
			llTags.addView(b);
		}		
	}
	
	/**
	 * Fill the interface with the data from the setting.
	 */
	private void fromSetting() {
		updateFavoList();
        cbOnlyMine.setChecked(setting.onlyMyDocuments);
        cbOnlyTemplate.setChecked(setting.onlyTemplates);
        tfContent.setText(setting.content);
        tfTitle.setText(setting.title);
        // A null date clears the checkbox and leaves the picker showing whatever it held; a
        // non-null date moves the picker and ticks the box.
        setDate(dateFrom,cbDateFrom,setting.dateFrom);
        setDate(dateTo,cbDateTo,setting.dateTo);
	}

	/**
	 * Fill the setting with the data from the interface. 
	 */
	public void toSetting() {
        setting.onlyMyDocuments = cbOnlyMine.isChecked();
        setting.onlyTemplates = cbOnlyTemplate.isChecked();
        setting.content = tfContent.getText().toString();
        setting.title = tfTitle.getText().toString();
        // An unticked box stores null, so getBasicQuery adds the date clause only when at least
        // one bound is ticked.
        if (cbDateFrom.isChecked()) {
        	setting.dateFrom=getDate(dateFrom);
        } else {
        	setting.dateFrom=null;        	
        }
        if (cbDateTo.isChecked()) {
        	setting.dateTo=getDate(dateTo);
        } else {
        	setting.dateTo=null;
        }
	}
	
	/** Get the query from the setting */
	public DocumentQuery getQuery() {
		toSetting();
		return setting.getBasicQuery(client);
	}
	
	private static Date getDate(DatePicker datepicker) {
		Calendar c = Calendar.getInstance();
		// Calendar.getInstance starts at the current moment and set replaces only year, month and
		// day, so the Date keeps the current time of day; DatePicker and Calendar both count
		// months from 0, so no shift is needed.
		c.set(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());
		return c.getTime();
	}
	@SuppressWarnings("deprecation")
	private static void setDate(DatePicker datepicker, CheckBox cb, Date d) {
		if (d!=null) {
	    	Calendar c = Calendar.getInstance();
	    	c.setTime(d);
	    	datepicker.updateDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
	    	cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
	}

	/** Add a tag, as returned by the SelectFromListActivity */
	@SuppressWarnings("unchecked")
	public void addtag(Intent data) {
		// The selection arrives as a serialized SelectFromListActivityData under the "data" key,
		// the same key the add-tag button used to send it.
		SelectFromListActivityData<FavouriteObject<?>> d = (SelectFromListActivityData<FavouriteObject<?>>) data.getExtras().getSerializable("data");
		// Appended without a duplicate check; each entry later adds one AND clause in
		// getBasicQuery.
		setting.favlist.addAll(d.selected);
		updateFavoList();
	}

	/** Print an identifier properly, with version of Au:, P: for instance... */
	public static class Printer implements SelectFromListPrinter<FavouriteObject<?>> {
	    private static final long serialVersionUID = 1L;
		public String makeString(FavouriteObject<?> t) {
			
			// Checks the types in order and prefixes the identifier, e.g. a TagID whose toString
			// is "x" prints "T: x"; any other favourite prints its plain toString.
			return (t instanceof AuthorID  ? "Au: "+t : 
				   (t instanceof ProjectID ? "P: "+t :
				   (t instanceof GroupID   ? "G: "+t :
				   (t instanceof TagID     ? "T: "+t :
				   (t instanceof AttributeID ? "At: "+t :
				   t.toString()))))); 
		}  
	}

}
