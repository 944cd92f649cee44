/*
 * Edits an open document's attributes, tags, groups and projects, each in its own
 * ViewUserEditableAttrList stacked in the layout. The document is looked up by the id taken from
 * saved state or the intent. Each list reads and changes the matching collection of doc.info
 * directly and marks the document edited in the application on removals and value changes. Adding
 * happens in AddUserAttrActivity, which the lists start from this activity; when it returns,
 * onActivityResult refreshes all four lists.
 */
package org.pelretra.labnote.android.docsection.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Map;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;

/**
 * User-Interface to allow the user to edit the descriptive document attributes.
 */
@SuppressLint("ViewConstructor")
public class EditInfoActivity extends Activity {

    /**
     * The application holds the document; this activity keeps only a reference and the id needed
     * to find it and to flag edits.
     */
    private LabstoryDocument doc;
    private int openDocumentID;
    private ViewUserEditableAttrList<GroupID> viewGroups;
    private ViewUserEditableAttrList<TagID> viewTags;
    private ViewUserEditableAttrList<ProjectID> viewProjects;
    private ViewUserEditableAttrList<AttributeID> viewAttributes;

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editobjectinfo);

        // The document must be set before the lists are built, since each list's options read doc.
        if(savedInstanceState!=null){
            openDocumentID = savedInstanceState.getInt("DOCUMENTID");
            setDocument();
        }else{
            final Bundle b = getIntent().getExtras();
            if(b==null)
                throw new RuntimeException("Expects a document in the intent");
            openDocumentID = b.getInt("DOCUMENTID");
            setDocument();
        }

        // Only the attributes list is built with values true, so the other three show no value
        // editor and their setValue is never reached from the list.
        viewGroups = new ViewUserEditableAttrList<GroupID>(this,doc,R.string.groups,false) {
            protected Map<GroupID, String> getAvailableOptions() {
                // The group, tag and project collections are passed through AUtil.asNullMap so
                // they fit the list's key-to-value contract.
                return AUtil.asNullMap(doc.info.group);
            }
            @Override
            protected void setValue(GroupID e, String value) {
            }
            @Override
            protected void removeItem(GroupID e) {
                doc.info.group.remove(e);
                editedDocument();
            }
            @Override
            protected int getAttrType() {
                return AddUserAttrActivity.TYPE_GROUP;
            }
        };
        viewProjects = new ViewUserEditableAttrList<ProjectID>(this,doc,R.string.projects,false) {
            protected Map<ProjectID, String> getAvailableOptions() {
                return AUtil.asNullMap(doc.info.projects);
            }
            @Override
            protected void setValue(ProjectID e, String value) {
            }
            @Override
            protected void removeItem(ProjectID e) {
                doc.info.projects.remove(e);
                editedDocument();
            }
            @Override
            protected int getAttrType() {
                return AddUserAttrActivity.TYPE_PROJECT;
            }
        };
        viewTags = new ViewUserEditableAttrList<TagID>(this,doc,R.string.tags,false) {
            protected Map<TagID, String> getAvailableOptions() {
                return AUtil.asNullMap(doc.info.tags);
            }
            @Override
            protected void setValue(TagID e, String value) {
                doc.info.tags.add(e);
            }
            @Override
            protected void removeItem(TagID e) {
                doc.info.tags.remove(e);
                editedDocument();
            }
            @Override
            protected int getAttrType() {
                return AddUserAttrActivity.TYPE_TAGS;
            }
        };
           
        // Attributes are already a map, so the list reads and writes values straight in the
        // document; editing a value puts the new text under every selected key and marks the
        // document edited.
        viewAttributes = new ViewUserEditableAttrList<AttributeID>(this,doc,R.string.attributes,true) {
            protected Map<AttributeID, String> getAvailableOptions() {
                return doc.info.attributes;
            }
            @Override
            protected void setValue(AttributeID e, String value) {
                doc.info.attributes.put(e, value);
                editedDocument();
            }
            @Override
            protected void removeItem(AttributeID e) {
                doc.info.attributes.remove(e);
                editedDocument();
            }
            @Override
            protected int getAttrType() {
                return AddUserAttrActivity.TYPE_ATTR;
            }
        };
        

        final LinearLayout layout = (LinearLayout)findViewById(R.id.editinfoLayout);
        layout.addView(viewAttributes);
        layout.addView(viewTags);
        layout.addView(viewGroups);
        layout.addView(viewProjects);

        // Keeps the keyboard hidden on entry, even though the attribute value field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setDocument(){
        doc = getApp().getOpenDocument(openDocumentID);
    }

    // mark it as edited
    private void editedDocument() {
        // Goes by id through the application, so the flag applies to the shared open document
        // rather than to this activity.
        getApp().setEditedDocument(openDocumentID,true);
    }

	@Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Runs for any request code. After AddUserAttrActivity has added items to doc, each list
     * reloads its keys from the document.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewAttributes.updateAdapter();
        viewTags.updateAdapter();
        viewProjects.updateAdapter();
        viewGroups.updateAdapter();
    }

    /**
     * Only the id is saved; on recreation the document itself is fetched again from the
     * application.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("DOCUMENTID", openDocumentID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private LabnoteApplication getApp(){
        return (LabnoteApplication) this.getApplication();
    }
}
