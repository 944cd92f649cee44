/*
 * Full-screen editor for one table object, which it finds through the application by an
 * open-document id and an object index taken from the launching intent or, after recreation, from
 * saved state. Selecting a cell loads its value into a text field, and typing in that field writes
 * the text back into the selected cell and marks the document edited. A menu inserts or deletes
 * rows and columns around the selection, and an InsertTypeView can start another activity whose
 * returned values fill cells one after another. The loadingCell flag tells text set by the code
 * apart from user typing.
 */
package org.pelretra.labnote.android.docsection.table;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.List;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.type.ALimsValueFormatter;
import org.pelretra.labnote.android.type.InsertTypeView;
import org.pelretra.labnote.android.util.LabstoryViewCamera;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class EditTableActivity extends Activity implements TableView.TableSelectionListener
{
	private final static int REQUEST_BARCODE = 669;

	private EditableTableView view;
	private EditText textfield;
	/**
	 * True only while selectionChanged sets the text field, so the text watcher does not write
	 * that text back into the cell.
	 */
	private boolean loadingCell;
	InsertTypeView bInsert;
	
	private int editObjectID;
	private int openDocumentID;
	
	private void editedDocument()
	{
		// The edited flag is stored by the application under the open-document id.
		getApp().setEditedDocument(openDocumentID, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittableobject);
		
		view=(EditableTableView) findViewById(R.id.edittableview2);
		textfield=(EditText) findViewById(R.id.edittableInputField);
		bInsert=(InsertTypeView) findViewById(R.id.edittableInsert);

		bInsert.setup(this);
		
		textfield.addTextChangedListener(new TextWatcher(){
			public void update()
			{
				// Without this guard, selecting a cell would overwrite it with the string form of
				// its own value.
				if(loadingCell)
					return;
				TableView.TableSelection sel=view.getSelection();
				// With no selection the typed text is not stored anywhere.
				if(sel!=null)
					view.setCell(sel.fromRow,sel.fromCol,textfield.getText().toString());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				update();
				// Every keystroke marks the document edited; a setText from selectionChanged does not.
				if(!loadingCell)
					editedDocument();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after)
			{					
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				update();
			}
		});
		
		
		// Restored state holds the same two ids plus the camera and the selection written by
		// onSaveInstanceState.
		if(savedInstanceState!=null)
		{
			//Recreate the state
			editObjectID=savedInstanceState.getInt("OBID");
			openDocumentID=savedInstanceState.getInt("DOCUMENTID");
			LabstoryDocument document=getApp().getOpenDocument(openDocumentID);
			DocumentObjectTable tableObject=(DocumentObjectTable)document.getObjectByIndex(editObjectID);
			view.setDatasource(new TableViewDatasourceTableObject(tableObject));
			view.cam = (LabstoryViewCamera) savedInstanceState.getSerializable("CAMERA");
			TableView.TableSelection sel = (TableView.TableSelection)savedInstanceState.getSerializable("SELECTION");
			if(sel!=null)
				view.setSelection(sel);
		}
		else
		{
			//Get document from intent
			Bundle extras = getIntent().getExtras();
			// The activity cannot work without the document and object ids, so a launch without
			// extras fails at once.
			if(extras == null)
				throw new RuntimeException("Expects a document in the intent");
			editObjectID = extras.getInt("OBID");
			openDocumentID=extras.getInt("DOCUMENTID");
			LabstoryDocument document = getApp().getOpenDocument(openDocumentID);
			DocumentObjectTable tableObject = (DocumentObjectTable)document.getObjectByIndex(editObjectID);		
			view.setDatasource(new TableViewDatasourceTableObject(tableObject));
		}
		
		//Get selection changed messages
		view.listeners.add(this);
	}
	
	 
	@Override
	protected void onPause()
	{
		super.onPause();
	}

		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		List<LimsAttributeValue> values = bInsert.handleActivityResult(requestCode, resultCode, data);
		if(values!=null)
			for(LimsAttributeValue v:values)
			{
				// Each value goes into the current selection, and moveNextCell then advances it,
				// so several returned values fill successive cells; with no selection they are
				// dropped.
				TableView.TableSelection sel=view.getSelection();
				if(sel!=null)
				{
					view.setCell(sel.fromRow,sel.fromCol,ALimsValueFormatter.format(this, v));
					editedDocument();
					view.moveNextCell();
				}
			}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("DOCUMENTID", openDocumentID);
		outState.putInt("OBID", editObjectID);
		outState.putSerializable("CAMERA", view.cam);
		outState.putSerializable("SELECTION", view.getSelection());
	}

	
	//----------------------------------- Menu entries for cell editing ------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menuedittable, menu);
		return true;
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		bInsert.handleContextMenu(getMenuInflater(), menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final Intent in = bInsert.handleContextItemSelected(item);
		if(in!=null)
		{
			// Every intent built by the insert view uses this one request code, and
			// onActivityResult passes every result back to bInsert whatever its code.
			startActivityForResult(in, REQUEST_BARCODE);
			return true;
		}
		else
			return super.onContextItemSelected(item);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean used=true;
		switch(item.getItemId())
		{
			case R.id.menuEdittableInsertColumnBefore:
				TableView.TableSelection sel=view.getSelection();
				// "Before" inserts at fromCol, so it requires fromCol >= 0; "after" inserts at
				// fromCol+1 and is allowed for any selection.
				if(sel!=null && sel.fromCol>=0)
					dialogInsertColumn("Insert columns before", true, true);
				break;
			case R.id.menuEdittableInsertColumnAfter:
				sel=view.getSelection();
				if(sel!=null)
					dialogInsertColumn("Insert columns after", false, true);
				break;

			case R.id.menuEdittableInsertRowBefore:
				sel=view.getSelection();
				if(sel!=null && sel.fromRow>=0)
					dialogInsertColumn("Insert rows before", true, false);
				break;
			case R.id.menuEdittableInsertRowAfter:
				sel=view.getSelection();
				if(sel!=null)
					dialogInsertColumn("Insert rows after", false, false);
				break;

			case R.id.menuEdittableDeleteColumn:
				sel=view.getSelection();
				if(sel!=null && sel.fromCol>=0)
				{
					view.tableObject.deleteColumn(sel.fromCol);
					view.updateAll();
					// The selection is cleared after deleting, since its row or column index may
					// now point past the end of the table.
					view.setSelection(null);
					editedDocument();
				}
				break;
			case R.id.menuEdittableDeleteRow:
				sel=view.getSelection();
				if(sel!=null && sel.fromRow>=0)
				{
					view.tableObject.deleteRow(sel.fromRow);
					view.updateAll();
					view.setSelection(null);
					editedDocument();
				}
				break;
			default:
				used=super.onOptionsItemSelected(item);
		}
		return used;
	}

	private void dialogInsertColumn(String question, final boolean before, final boolean columns)
	{
		final EditText tf = new EditText(this);
		tf.setText("1");
		// The selection is captured now, so the insert position is the one selected when the
		// dialog opened.
		final TableView.TableSelection sel = view.getSelection();
		
		tf.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(question);
		if(columns)
			builder.setMessage("Number of columns");
		else
			builder.setMessage("Number of rows");
		builder.setView(tf);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				int num;
				try
				{
					// Text that is not an integer counts as 0, and a count of 0 or less inserts
					// nothing but still closes the dialog.
					num=Integer.parseInt(tf.getEditableText().toString());
				}
				catch(NumberFormatException e)
				{
					num=0;
				}
				if(num>0)
				{
					if(columns)
					{
						// For example, with column 2 selected and 3 entered, "before" inserts
						// three columns at index 2, and "after" inserts them at index 3, behind
						// the selected column.
						if(before)
							view.tableObject.insertColumns(sel.fromCol, num);
						else
							view.tableObject.insertColumns(sel.fromCol+1, num);
					}
					else
					{
						if(before)
							view.tableObject.insertRows(sel.fromRow, num);
						else
							view.tableObject.insertRows(sel.fromRow+1, num);
					}
					
					view.updateAll();
					editedDocument();
				}
				
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// Keeps the keyboard open so the count can be typed straight away.
		alert.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alert.show();
	}

	
	private LabnoteApplication getApp()
	{
		return (LabnoteApplication)getApplication();
	}

	@Override
	public void selectionChanged(TableView.TableSelection sel)
	{
		loadingCell=true;
		if(sel!=null)
		{
			LimsAttributeValue value=view.getCell(sel.fromRow,sel.fromCol);
			String s=value==null ? "" : value.toString();
			textfield.setText(s);
		}
		else
			textfield.setText("");
		loadingCell=false;
		
		// Moves the cursor to the end of the loaded text, so typing appends to the cell's value.
		textfield.setSelection(textfield.getText().toString().length());
		textfield.invalidate();
	}
}
