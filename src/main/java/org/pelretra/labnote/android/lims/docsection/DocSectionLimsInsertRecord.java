/*
 * Edits a tree of LIMS records to be inserted, showing each record as an indented LimsRecordView
 * row. Adding a record, adding a child and setting an attribute each start an activity under its
 * own request code, and onActivityResult applies the result, marks the document edited and
 * rebuilds every row. A child add stores its parent in specialParentRecord until the result
 * arrives. pushDownValues copies a parent's key values into its children's foreign-key attributes.
 * onDraw draws connector lines from depthForRow, which layoutFromObject fills in the same order as
 * it adds rows.
 */
package org.pelretra.labnote.android.lims.docsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.lims.common.LimsViewSelectTablesActivity;
import org.pelretra.labnote.android.lims.common.LimsViewSelectTablesActivityData;
import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;

@SuppressLint("ViewConstructor")
public class DocSectionLimsInsertRecord extends DocSection {

	private DocumentObjectLimsInsertRecords ob;

	private LinearLayout layoutRecords;
	private Button bAddRecord;
	/**
	 * One entry per row of layoutRecords, in the same order, giving that row's nesting depth;
	 * onDraw pairs child index i with entry i.
	 */
	private List<Integer> depthForRow = new ArrayList<Integer>();
	
	/**
	 * Replaced in setDocumentObject by a generator seeded with the document object's ID.
	 */
	private LimsIdGenerator idGenerator = new LimsIdGenerator(DocumentObjectID.randomInstance());
	
	//Set when user has entered add child record dialog, null otherwise
	private LimsTableRecord specialParentRecord;
	
	private Paint pLine = new Paint();
	
	private LimsTableManager limsMgr = new LimsTableManagerAndroid(getApp());
	
	//the document, needed to assign record IDs
	private LabstoryDocument doc;
	
	
	/**
	 * These codes tell onActivityResult which action a returned result belongs to.
	 */
	protected static final int REQUEST_ADDRECORD = 34;
	protected static final int REQUEST_ADDCHILD = 324;
	protected static final int REQUEST_SETATTR = 3226;
	protected static final int REQUEST_DELETE = 3224;
	
	public DocSectionLimsInsertRecord(DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_lims_insertrecord);
		
		// Only in this mode is ob filled before the first layout; otherwise ob is null and no rows
		// appear until setDocumentObject.
		if(LabnoteApplication.insideEclipse) {
			addTestData();
			ob.records.add(LimsTableRecord.randomInstance());
		}
		
		layoutRecords = new LinearLayout(context);
		layoutRecords.setOrientation(LinearLayout.VERTICAL);
		
		bAddRecord = new Button(context);
		bAddRecord.setText(R.string.lims_add_record);
		bAddRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), LimsViewSelectTablesActivity.class);
				startActivityForResult(intent, REQUEST_ADDRECORD);
			}			
		});

		pLine.setColor(Color.RED);
		
		layoutFromObject();
		
		addView(layoutRecords);
		addView(bAddRecord);
		updateLayoutParam();
	}
	
	/**
	 * Builds an object holding one record with boolean attribute "foo" set to true for a random
	 * table; any exception is printed and swallowed.
	 */
	public void addTestData() {
		try {
			ob = new DocumentObjectLimsInsertRecords();
			LimsTableRecord rec = new LimsTableRecord();
			rec.valueTable.put(new LimsAttributeID("foo"), new LimsAttributeValueBoolean(true));
			rec.instanceForTable = LimsTableReference.randomInstance();
			ob.records.add(rec);
		} catch(Exception e) {e.printStackTrace();}
	}
	
	public DocSectionLimsInsertRecord(Context context, AttributeSet as) {
		this(null, context);
	}

	private void layoutFromObject() {
		if(ob != null) {
			// The views and depthForRow are cleared together so their indexes stay aligned.
			layoutRecords.removeAllViews();
			depthForRow.clear();
			LimsTableIndexer.assignRecordIDs(doc);
			// Only top-level records are counted: 31 top-level records show the message, while 30
			// top-level records are all drawn with their children.
			if(ob.records.size() > 30) {
				TextView tv = new TextView(getContext());
				tv.setText("Too many entries to be displayed");
				layoutRecords.addView(tv);
			} else
				layoutFromObject(null, ob.records, 0, layoutRecords);
		}
	}
	
	/**
	 * Rows are added depth-first: each record's row comes directly before its subrecords' rows at
	 * depth+1, so depths 0, 1 and 2 get left margins of 0, 30 and 60.
	 */
	private void layoutFromObject(final LimsTableRecord parentRecord, List<LimsTableRecord> records, int depth, LinearLayout layoutRecords) {
        Context context = getContext();
		for(final LimsTableRecord rec : records) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(depth*30,0,0,0);
			
			depthForRow.add(depth);
			
			// Each callback captures this row's record and its parent, so its actions apply to
			// that record.
			LimsRecordView.Callback recordCallback = new LimsRecordView.Callback() {
				@Override
				public Intent createIntent(Class<?> cl) {
					return new Intent(getContext(), cl);
				}
				@Override
				public void runIntent(LimsAttributeID attrID, Intent intent) {					
					// The intent must carry a TypeActivityData extra; callerExtra is tagged with
					// the subrecord ID and attribute so the REQUEST_SETATTR result can find where
					// to store the value.
					TypeActivityData setting = (TypeActivityData)intent.getExtras().getSerializable(TypeActivityData.intentName);
					
					LimsRecordAttributeReference rar = new LimsRecordAttributeReference(ob.getSubrecordID(rec), attrID);
					setting.callerExtra = rar;
					
					intent.putExtra(TypeActivityData.intentName, setting);
					startActivityForResult(intent, REQUEST_SETATTR);
				}
				@Override
				public void editDocument(LimsAttributeValue val) {
					// After a value edit, the record's key values are copied down into its
					// subrecords.
					pushDownValues(rec);
					
					cb.editedDocument();
				}
				@Override
				public void deleteRecord(final LimsTableRecord rec) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.confirm);
					builder.setMessage(R.string.lims_are_you_sure_you_want_to_remove_this_record_);
					builder.setPositiveButton(R.string.yes  , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removes from the list that holds the record: the parent's subrecords
							// for a nested record, otherwise the top-level list.
							if(parentRecord != null)
								parentRecord.subrecord.remove(rec);
							else
								ob.records.remove(rec);
							cb.editedDocument();
							layoutFromObject();
							dialog.dismiss();
						}});
					builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();					
				}
				@Override
				public void addChildRecord(LimsTableRecord rec)
				{
					LimsViewSelectTablesActivityData data = new LimsViewSelectTablesActivityData();
					// The table picker receives the parent's table.
					data.referencesTable = rec.instanceForTable;

					// Kept across the activity round trip; the REQUEST_ADDCHILD result adds the
					// new record under it.
					DocSectionLimsInsertRecord.this.specialParentRecord = rec;

					Intent intent = new Intent();
					intent.putExtra("data", data);
					intent.setClass(getContext(), LimsViewSelectTablesActivity.class);
					startActivityForResult(intent, REQUEST_ADDCHILD);					
				}
			};
			
			// For a child row, the attributes of each foreign key that refers to the parent's
			// table are hidden, because pushDownValues fills them from the parent.
			HashSet<LimsAttributeID> hiddenAttributes = new HashSet<LimsAttributeID>();
			if(parentRecord != null) {
				DocumentObjectLimsTableDeclaration tableDecl = limsMgr.getTableDeclaration(rec.instanceForTable);
				if(tableDecl != null) {
					//get foreign key pointing to the parent
					for(LimsForeignKey fk : tableDecl.foreignKeys)
						if(fk.getReferencedTable().equals(parentRecord.instanceForTable))
							hiddenAttributes.addAll(fk.getFromKeys());
				}
			}
			
			LimsRecordView recview = new LimsRecordView(context, limsMgr, rec, recordCallback, hiddenAttributes, false);
			layoutRecords.addView(recview, layoutParams);
			layoutFromObject(rec, rec.subrecord, depth+1, layoutRecords);
		}
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		this.doc = doc;
		this.ob = (DocumentObjectLimsInsertRecords) uob;
		// IDs for new records are derived from this document object's ID.
		this.idGenerator = new LimsIdGenerator(doc.getDocumentObjectID(uob));
		layoutFromObject();
	}

	@Override
	public void saveContentToObject() {
	}

	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the document unchanged.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_ADDRECORD) {
				LimsViewSelectTablesActivityData d = (LimsViewSelectTablesActivityData)data.getExtras().getSerializable("data");
				LimsTableRecord object = createRecord(d);
				
				ob.records.add(object);
				cb.editedDocument();
				layoutFromObject();
			}
			else if(requestCode == REQUEST_ADDCHILD) {
				LimsViewSelectTablesActivityData d = (LimsViewSelectTablesActivityData)data.getExtras().getSerializable("data");
				LimsTableRecord object = createRecord(d);
				
				// The child is attached first so that pushDownValues fills its foreign-key
				// attributes from the parent before the rows are rebuilt.
				specialParentRecord.subrecord.add(object);
				pushDownValues(specialParentRecord);		
				
				// Cleared so a later child result cannot reuse an old parent.
				specialParentRecord = null;
				
				cb.editedDocument();
				
				layoutFromObject();
			}
			else if(requestCode == REQUEST_SETATTR) {
				if(resultCode == Activity.RESULT_OK) {
					TypeActivityData d = (TypeActivityData)data.getExtras().getSerializable(TypeActivityData.intentName);
					LimsRecordAttributeReference attrRef = (LimsRecordAttributeReference) d.callerExtra;
					// The record is found by the subrecord ID stored in callerExtra, and the
					// returned value is parsed from its string form by the attribute's declared
					// type.
					LimsTableRecord rec = ob.getSubrecordByID(attrRef.subrecordID);
					LimsAttributeType type = limsMgr.getTableDeclaration(rec.instanceForTable).getAttribute(attrRef.attrID).type;
					rec.valueTable.put(attrRef.attrID, type.instanceFromString(d.typedata.toString()));
					cb.editedDocument();
					layoutFromObject();
				}
			}
		}
		
	}

	private LimsTableRecord createRecord(LimsViewSelectTablesActivityData d)
	{
		// A result without data throws instead of adding a record.
		if(d==null) throw new RuntimeException("No data");
		
		//what if *none* is selected?
		LimsTableReference ref = (LimsTableReference) d.selected.iterator().next();
		if(ref == null) throw new RuntimeException("Non-existing table " + d.selected);

		DocumentObjectLimsTableDeclaration tableDecl = limsMgr.getTableDeclaration(ref);
		// The new record is built from the table's declaration and receives an ID from
		// idGenerator.
		LimsTableRecord object = LimsTableRecord.createRecord(ref, tableDecl, idGenerator);
		return object;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Row positions are relative to layoutRecords, so they are shifted by its position within
		// this view.
		int offy = layoutRecords.getTop() -5;
		int offx = layoutRecords.getLeft() +5;
		// Both counts bound the loop, so a row with no depth entry is never read.
		for(int i=0; i<layoutRecords.getChildCount() && i < depthForRow.size(); i++) {
			
			int di = depthForRow.get(i);
			View vi = layoutRecords.getChildAt(i);
			//show connections to i
			for(int j=i+1;j<layoutRecords.getChildCount(); j++) {
				int dj = depthForRow.get(j);
				//dont cross over depth levels!
				if(dj == di)
					break;
				//visible connection!
				if(dj == di+1) {
					View vj = layoutRecords.getChildAt(j);
					// Each line is an elbow: it runs down from 15 px inside the parent's left
					// edge, starting at the parent's bottom, to the child's vertical middle, then
					// right to the child's left edge.
					int highY = offy+vi.getBottom();
					int lowY  = offy+(vj.getBottom()+vj.getTop())/2;
					int xleft = vi.getLeft() + offx + 15;
					int xright= offx+vj.getLeft();
					
					canvas.drawLine(xleft, highY, xleft, lowY, pLine);
					canvas.drawLine(xleft, lowY, xright, lowY, pLine);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean pushDownValues(LimsTableRecord recParent)
	{
		// For each child, the attributes of every foreign key that refers to the parent's table
		// are set to the parent's value at the mapped key. If the parent's id is 5 and the child's
		// parentId is null, parentId becomes 5 and changed becomes true. The comparison uses
		// equalsNull, so a null on either side counts as a value.
		boolean changed = false;
		for(LimsTableRecord recChild : recParent.subrecord) {
			DocumentObjectLimsTableDeclaration tableDecl = limsMgr.getTableDeclaration(recChild.instanceForTable);
			// A child without a declaration is skipped along with its whole subtree, since the
			// recursion below is not reached.
			if(tableDecl == null) continue;
			for(LimsForeignKey fk : tableDecl.foreignKeys) {
				if(fk.getReferencedTable().equals(recParent.instanceForTable)) {
					for(LimsAttributeID fromKey : fk.getFromKeys()) {
						LimsAttributeID toKey = (LimsAttributeID) fk.getToKey(fromKey);
						LimsAttributeValue valShouldBe = recParent.valueTable.get(toKey);
						LimsAttributeValue valIs = recChild.valueTable.get(fromKey);
						
						if(!LabnoteUtil.equalsNull(valShouldBe, valIs)) {
							recChild.valueTable.put(fromKey, valShouldBe);
							changed = true;
						}
					}
				}
			}
			// The recursion runs after the child is updated, so grandchildren receive the child's
			// new values; the result is true if a value changed at any depth.
			changed |= pushDownValues(recChild);
		}
		return changed;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}	
}
