/*
 * Shows a document's identity and descriptive info as a two-column table: read-only id, creation
 * date and author; a summary line each for attributes, tags, groups and projects; and an editable
 * title and template checkbox. setDocumentObject fills the widgets from a document, and
 * saveContentToObject writes the title and template back, reporting a change through the section
 * callback. The four label buttons save pending edits first, then open EditInfoActivity for the
 * same document, where the collections are edited.
 */
package org.pelretra.labnote.android.docsection.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * Shows the basic document information
 */
@SuppressLint("ViewConstructor")
public class DocSectionInfo extends DocSection {

    private TextView fProjects, fGroup, fAttributes, fID, fDate, fAuthor, fTags;
    private EditText fTitle;
    private CheckBox cbIsTemplate;
    /**
     * Starts as an empty document so the section has one before setDocumentObject is called; it is
     * replaced there.
     */
    private LabstoryDocument doc = new LabstoryDocument(new DocumentInfo());
    private Button bAttributes, bProject, bGroup, bTags;

    public DocSectionInfo(DocSectionCallback cb, final Context context) {
        super(cb, context, R.string.obtype_document_information);


        // Define our fields
        fID = new TextView(context);
        fDate = new TextView(context);
        fAuthor = new TextView(context);
        fGroup = new TextView(context);
        fTitle = new EditText(context);
        // The title field's keyboard shows a Done action instead of moving to another field.
        fTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        fProjects = new TextView(context);
        fTags = new TextView(context);
        fAttributes = new TextView(context);
        cbIsTemplate = new CheckBox(context);

        // The collection rows use buttons as labels, so tapping the label opens the editor.
        bGroup = newBorderlessButton(context, getResources().getString(R.string.groupColon));
        bProject = newBorderlessButton(context, getResources().getString(R.string.projectColon));
        bTags = newBorderlessButton(context, getResources().getString(R.string.tagsColon));
        bAttributes = newBorderlessButton(context, getResources().getString(R.string.attributesColon));

        // Create a table with all those fields
        final TableLayout table = new TableLayout(context);
        table.addView(newRow(context, getResources().getString(R.string.idColon), fID));
        table.addView(newRow(context, getResources().getString(R.string.createdColon), fDate));
        table.addView(newRow(context, getResources().getString(R.string.authorColon), fAuthor));
        table.addView(newRow(context, bAttributes, fAttributes));
        table.addView(newRow(context, bTags, fTags));
        table.addView(newRow(context, bGroup, fGroup));
        table.addView(newRow(context, bProject, fProjects));
        table.addView(newRow(context, getResources().getString(R.string.isTemplateColon), cbIsTemplate));
        table.addView(newRow(context, getResources().getString(R.string.titleColon), fTitle));

        // Column 1 holds the values, so it takes any spare width while the labels keep their
        // natural size.
        table.setColumnStretchable(1, true);

        // The context must be an Activity, or this cast fails with a ClassCastException during
        // construction.
        final Activity act = (Activity)context;


        // One listener serves all four label buttons. It saves the title and template first so
        // typed changes are not lost, looks up the open-document id for doc in the application,
        // and starts EditInfoActivity with request code 2 from the hosting activity.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View arg0) {
                saveContentToObject();
                final LabnoteApplication app = (LabnoteApplication)act.getApplication();
                final Intent intent = new Intent();
                intent.setClass(getContext(),EditInfoActivity.class);
                intent.putExtra("DOCUMENTID",app.getOpenDocumentID(doc));
                act.startActivityForResult(intent,2);
            }
        };

        bGroup.setOnClickListener(listener);
        bAttributes.setOnClickListener(listener);
        bProject.setOnClickListener(listener);
        bTags.setOnClickListener(listener);

        addSectionView(table);
    }

    /**
     * Label-style button: white text on a faint white background (alpha 50 of 255), left-aligned,
     * with 13 px of right and bottom padding.
     */
    private Button newBorderlessButton(Context context, String text) {
        Button tv = new Button(context);
        tv.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tv.setTextColor(Color.argb(255, 255, 255, 255));
        tv.setText(text);
        tv.setPadding(0, 0, 13, 13);
        tv.setGravity(Gravity.LEFT);
        return tv;


    }

    /**
     * @param context
     * @param label - name of this field.
     * @param v - value of this field.
     * @return a view that displays a label and the value next to each other.
     */
    private TableRow newRow(Context context, String label, View v) {
        TextView tv = new TextView(context);
        tv.setText(label);
        TableRow row = new TableRow(context);
        row.addView(tv);
        row.addView(v);
        return row;
    }

    /**
     * @param context
     * @param b - a button containing the label of this field.
     * @param v - value of this field.
     * @return a view that displays a label and the value next to each other.
     */
    private TableRow newRow(Context context, Button b, View v) {
        TableRow row = new TableRow(context);
        row.addView(b);
        row.addView(v);
        return row;
    }

    /**
     * @param context
     * @return a new text widget for the content
     */
    public TextView newLabel(Context context, String name) {
        TextView tv = new TextView(context);
        tv.setText(name);
        return tv;
    }

    
    /**
     * Fills every widget from doc.info and keeps doc for later saves and for the id lookup when
     * the editor is opened. Groups, tags and projects go through commaSeparateOrNone, while
     * attributes go through commaSeparate.
     */
    public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
        this.doc = doc;
        DocumentInfo info = doc.info;
        fID.setText(info.documentID.toString());
        fDate.setText(AUtil.formatDateTime(getContext(), info.dateCreate));
        fAuthor.setText(info.author.toString());
        fGroup.setText(LabnoteUtil.commaSeparateOrNone(info.group));
        fTags.setText(LabnoteUtil.commaSeparateOrNone(info.tags));
        fProjects.setText(LabnoteUtil.commaSeparateOrNone(info.projects));
        fAttributes.setText(LabnoteUtil.commaSeparate(info.attributes));
        fTitle.setText(info.title);
        cbIsTemplate.setChecked(info.isTemplate );
    }

    
    /**
     * Compares the widgets with the stored values before copying them, so the callback hears about
     * an edit only when the title or the template flag actually changed; if both changed, it is
     * told twice.
     */
    public void saveContentToObject() {
    	final DocumentInfo info = doc.info;
        if (!info.title.equals(fTitle.getText().toString())) {
            cb.editedDocument();
        }
        if (info.isTemplate != cbIsTemplate.isChecked() ) {
            cb.editedDocument();
        }
        info.title = fTitle.getText().toString();
        info.isTemplate = cbIsTemplate.isChecked();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
