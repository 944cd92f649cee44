/*
 * Lets the user pick favourites of one kind from the current author profile and add them to an
 * open document, or create a new favourite by name. onCreate reads the document id and kind code
 * from saved state or from the launching intent, then builds a list whose items come from
 * getAvailableItems. The Select button passes each chosen item to addToSet, which writes it into
 * the document info and marks the document edited. The Create button opens a name dialog that
 * leads to create, which stores the new favourite in the profile and refreshes the list.
 */
package org.pelretra.labnote.android.docsection.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListView;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.profile.AuthorProfile;

@SuppressLint("ViewConstructor")
public class AddUserAttrActivity extends Activity  {

    /**
     * Kind codes passed in the "ATTR" extra; each one selects which favourite class is listed and
     * which document collection receives the choice. Zero matches none of them, so a missing extra
     * (Bundle.getInt returns 0) makes getAvailableItems and addToSet throw.
     */
    public final static int TYPE_ATTR=1;
    public final static int TYPE_PROJECT=2;
    public final static int TYPE_GROUP=3;
    public final static int TYPE_TAGS=4;

    /**
     * Kind code and the application-level id of the open document; onCreate restores both and
     * onSaveInstanceState saves both, so they survive recreation.
     */
    private int attrtype;
    private int openDocumentID;
    private SelectFromListView<Object> list;

    private Client getClient(){
        return ((LabnoteApplication)getApplication()).client;
    }

    /**
     * Returns the profile's favourites of the current kind. With no current profile it returns an
     * empty set, so the list shows nothing instead of failing.
     */
    public Collection<? extends Object> getAvailableItems() {
        AuthorProfile prof = getApp().client.getCurrentUserProfile();
        final Collection<? extends Object> collection;
        if(prof==null)
        	collection = new HashSet<Object>();
        else if(attrtype==TYPE_ATTR)
            collection = prof.getFavourites(AttributeID.class);
        else if(attrtype==TYPE_TAGS)
            collection = prof.getFavourites(TagID.class);
        else if(attrtype==TYPE_PROJECT)
            collection = prof.getFavourites(ProjectID.class);
        else if(attrtype==TYPE_GROUP)
            collection = prof.getFavourites(GroupID.class);
        else
            throw new RuntimeException("type not set");

        return collection;
    }

    public void addToSet(Object e) {
        final LabstoryDocument doc = getApp().getOpenDocument(openDocumentID);
        // Attributes go into a map keyed by id with an empty string as value, to be edited later;
        // the other kinds are added to their collections.
        if(attrtype==TYPE_ATTR)
            doc.info.attributes.put((AttributeID) e, "");
        else if(attrtype==TYPE_TAGS)
            doc.info.tags.add((TagID) e);
        else if(attrtype==TYPE_PROJECT)
            doc.info.projects.add((ProjectID) e);
        else if(attrtype==TYPE_GROUP)
            doc.info.group.add((GroupID) e);
        else
            throw new RuntimeException("type not set");
        // Marks the document edited after each item, whether or not the item was already present.
        getApp().setEditedDocument(openDocumentID, true);
    }

    /**
     * Builds a favourite of the current kind from the entered name; projects and groups also carry
     * the current author's id. The profile is stored at once, and a failed store is only logged.
     * The list is refreshed in every case, so a new favourite appears straight away.
     */
    public void create(String n) {
        final Client client = getClient();
        AuthorProfile p = client.getCurrentUserProfile();
        if(p!=null){
            try {
                final FavouriteObject<?> fav;
                if(attrtype==TYPE_ATTR)
                    fav = new AttributeID(n);
                else if(attrtype==TYPE_TAGS)
                    fav = new TagID(n);
                else if(attrtype==TYPE_PROJECT)
                    fav = new ProjectID(p.authorID, n);
                else if(attrtype==TYPE_GROUP)
                    fav = new GroupID(p.authorID, n);
                else
                    fav = null;

                // An unknown kind yields no favourite, so nothing is added or stored.
                if(fav!=null){
                    p.addFavourite(fav);
                    client.storeProfile(p);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        list.updateAvailableItems();

    }

    /**
     * Called when the activity is first created.
        */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectfromlistcreate);
        final LinearLayout layout = (LinearLayout)findViewById(R.id.selectfromlistcreateLayout);
        // Saved state takes precedence over the intent, so a recreated activity keeps the id and
        // kind it had.
        if(savedInstanceState!=null) {
            openDocumentID = savedInstanceState.getInt("DOCUMENTID");
            attrtype = savedInstanceState.getInt("ATTR");
        }else{
            final Bundle b = getIntent().getExtras();
            if(b==null)
                throw new RuntimeException("Expects a document in the intent");
            openDocumentID = b.getInt("DOCUMENTID");
            attrtype = b.getInt("ATTR");
        }

        // Items here carry no value, so getValueFor returns null, and selection changes need no
        // reaction.
        list = new SelectFromListView<Object>(this) {
            public void selectionChanged() {
            }
            @SuppressWarnings("unchecked")
            @Override
            protected Collection<Object> getAvailableItems() {
                return (Collection<Object>) AddUserAttrActivity.this.getAvailableItems();
            }
            @Override
            protected String getValueFor(Object e) {
                return null;
            }
        };

        final Button bSelect = (Button)findViewById(R.id.bSelectFromListCreateSelect);
        bSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final Set<? extends Object> set = list.getSelectSet();
                // An empty selection leaves the activity open. Otherwise every selected item is
                // added and the activity finishes, returning to the caller.
                if(!set.isEmpty()) {
                    for(Object i: set){
                        addToSet(i);
                    }
                    finish();
                }
            }
        });

        final Button bCreate = (Button)findViewById(R.id.bSelectFromListCreateCreate);
        bCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
				// Creating needs a profile to hold the new favourite, so without one only a
				// message is shown.
				if(getClient().getCurrentUserProfile()!=null){
		            createNewDialog();
				}else
					Toast.makeText(getBaseContext(),R.string.err_no_profile_selected,Toast.LENGTH_LONG).show();
            }
        });
        layout.addView(list);
    }

	@Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("DOCUMENTID", openDocumentID);
        outState.putInt("ATTR", attrtype);
    }

    private LabnoteApplication getApp(){
        return (LabnoteApplication) this.getApplication();
    }

    private void createNewDialog(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.create);
        alert.setMessage(R.string.nameColon);
        //set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String value = input.getText().toString();
                // An empty name is ignored and the dialog simply closes.
                if(!value.equals(""))
                    create(value);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();

    }
}
