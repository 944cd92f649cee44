/*
 * Shows a document's table object as a preview, with an editable name field above it.
 * setDocumentObject wraps the object in a TableViewDatasourceTableObject and fills in the name,
 * and saveContentToObject writes the name back. Clicking the table opens EditTableActivity with
 * the open document's id and the object's index in the document's object list, which that activity
 * uses to find the same object again.
 */
package org.pelretra.labnote.android.docsection.table;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

public class DocSectionTable extends DocSection
{
	/**
	 * The id is generated once, when the class loads, so the table view of every table section
	 * carries the same id.
	 */
	private static int viewID = AUtil.generateViewId();

	private TableView view;
	private DocumentObjectTable ob;
	private EditText tfTableName;
	private LabstoryDocument doc;
	
	public DocSectionTable(Context context, AttributeSet as)
	{
		// This constructor, the one used for layout inflation, has no callback, so it passes null.
		this(null, context);
	}
	
	@SuppressWarnings("deprecation")
	public DocSectionTable(DocSectionCallback cb, final Context context)
	{
		super(cb, context, R.string.obtype_table);
		
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View totalview = inflater.inflate(R.layout.docsection_table, null);
		
		tfTableName = (EditText) totalview.findViewById(R.id.docsectionTableName);
		
		view = (TableView) totalview.findViewById(R.id.docsectionTableTable);
		view.setAutoZoom(true);
		view.setId(viewID);
		addSectionView(totalview);

		tfTableName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any editor action on the name field marks the document edited, and returning
				// false lets the field's default action run too.
				editedDocument();
				return false;
			}});
		
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Activity act=(Activity)context;
				LabnoteApplication app=(LabnoteApplication)act.getApplication();
				
				Intent intent = new Intent();
				intent.setClass(getContext(), EditTableActivity.class);
				intent.putExtra("DOCUMENTID", app.getOpenDocumentID(doc));
				// The editor looks the object up again through getObjectByIndex at this position,
				// so doc and ob must already be set by setDocumentObject.
				intent.putExtra("OBID", doc.getObjects().indexOf(ob));
				((Activity)context).startActivityForResult(intent, 2);
			}});		
		}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob)
	{
		this.doc = doc;
		ob = (DocumentObjectTable)uob;

		DocumentObjectTable tableObject = (DocumentObjectTable)uob;
		view.setDatasource(new TableViewDatasourceTableObject(tableObject));
		
		tfTableName.setText(ob.name);		
		
	}

	@Override
	public void saveContentToObject()
	{
		// The name is copied into the object only here; typing in the field does not change
		// ob.name.
		ob.name = tfTableName.getText().toString();
	}

		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//Nothing to do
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

}
