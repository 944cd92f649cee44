/*
 * Shows and edits one LIMS table declaration inside a document: a name field plus a list of
 * attribute, primary key and foreign key headers that is rebuilt on every change.
 * setDocumentObject stores the object and calls updateLayoutFromSettings, which clears the list
 * and adds one clickable, long-pressable header per entry. Header clicks and the three add buttons
 * start an editor activity with a request code. onActivityResult matches that code, writes the
 * returned data into the table object, reports the change through the callback and redraws the
 * list. Long presses open a context menu whose handler deletes or reorders the entry that the
 * header names.
 */
package org.pelretra.labnote.android.lims.docsection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivity;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivityData;
import org.pelretra.labnote.android.lims.common.LimsPrimaryKeyActivity;
import org.pelretra.labnote.android.lims.common.LimsPrimaryKeyActivityData;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;

@SuppressLint("ViewConstructor")
public class DocSectionLimsTableDeclaration extends DocSection {
	/**
	 * Each request code is distinct so onActivityResult can tell which editor returned, and
	 * whether it adds a new entry or replaces the one carried in callerExtra.
	 */
	private static final int REQUEST_ADD_ATTRIBUTE = 500;
	private static final int REQUEST_ADD_FOREIGNKEY = 501;
	private static final int REQUEST_EDIT_ATTRIBUTE = 502;
	private static final int REQUEST_EDIT_FOREIGNKEY = 505;
	private static final int REQUEST_ADD_PRIMARYKEY = 506;
	private static final int REQUEST_EDIT_PRIMARYKEY = 507;
	
	protected LabstoryDocument doc;
		
	private LinearLayout layoutList;
	EditText tfTableName;
	
	/**
	 * Set by setDocumentObject; the button handlers, the list rebuild and the result handling all
	 * read it, so it must be set before any of them run.
	 */
	private DocumentObjectLimsTableDeclaration tableDeclObject;

	public DocSectionLimsTableDeclaration(final DocSectionCallback cb, Context context) {
		super(cb, context, R.string.obtype_lims_tabledeclaration);
		
		LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lims_view_tabledecl, null);
		addSectionView(view);
		updateLayoutParam();
		
		layoutList = (LinearLayout)view.findViewById(R.id.linearLayoutLimsTableDeclList);
		tfTableName = (EditText)view.findViewById(R.id.tfLimsTableDeclName);
		// Pressing an editor action such as Done marks the document edited; returning false lets
		// the keyboard still handle the action itself.
		tfTableName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				cb.editedDocument();
				return false;
			}
		});
		
		Button bAddAttribute = (Button)view.findViewById(R.id.bLimsTableDeclAddAttribute);
		bAddAttribute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// No data extra is sent, so the attribute activity starts from its default data
				// and callerExtra stays unset.
				intent.setClass(getContext(), LimsAttributeActivity.class);
				startActivityForResult(intent, REQUEST_ADD_ATTRIBUTE);
			}
		});
		
		Button bAddFK = (Button)view.findViewById(R.id.bLimsTableDeclAddForeignKey);
		bAddFK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LimsJoincondActivityData d = new LimsJoincondActivityData();
				d.fromTableDecl = tableDeclObject;
				Intent intent = new Intent();
				intent.putExtra("data", d);
				intent.setClass(getContext(), LimsJoincondActivity.class);
				startActivityForResult(intent, REQUEST_ADD_FOREIGNKEY);
			}
		});
		Button bAddPK = (Button)view.findViewById(R.id.bLimsTableDeclAddPrimaryKey);
		bAddPK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LimsPrimaryKeyActivityData d = new LimsPrimaryKeyActivityData();
				d.fromTableDecl = tableDeclObject;
				Intent intent = new Intent();
				intent.putExtra("data", d);
				intent.setClass(getContext(), LimsPrimaryKeyActivity.class);
				startActivityForResult(intent, REQUEST_ADD_PRIMARYKEY);
			}
		});
	}

	@Override
	public void setDocumentObject(LabstoryDocument doc, DocumentObject uob) {
		this.doc = doc;
		// The cast requires the object to be a DocumentObjectLimsTableDeclaration; any other type
		// throws ClassCastException.
		tableDeclObject = (DocumentObjectLimsTableDeclaration)uob;
		updateLayoutFromSettings();
	}

	@Override
	public void saveContentToObject() {
		// Only a real change of name is reported as an edit, but the field text is copied into the
		// object either way.
		if(!tableDeclObject.name.equals(tfTableName.getText().toString()))
			cb.editedDocument();
		tableDeclObject.name = tfTableName.getText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored unless the editor returned RESULT_OK, so a cancelled editor or one
		// left with Back leaves the table unchanged.
		if(requestCode == REQUEST_ADD_ATTRIBUTE) {
			if(resultCode == Activity.RESULT_OK) {
				LimsAttributeActivityData d = (LimsAttributeActivityData) data.getExtras().getSerializable("data");
				tableDeclObject.putAttribute(d.id, d.attr);
				cb.editedDocument();
				updateLayoutFromSettings();
			}
		}
		else if(requestCode == REQUEST_EDIT_ATTRIBUTE) {
			if(resultCode == Activity.RESULT_OK) {
				LimsAttributeActivityData d = (LimsAttributeActivityData) data.getExtras().getSerializable("data");
				// callerExtra carries the id the attribute had when editing began. If the user
				// renamed it, e.g. from "a" to "b", the entry under "a" is removed first so the
				// put under "b" doesn't leave both; with an unchanged id the put goes to the same
				// id.
				LimsAttributeID oldid = (LimsAttributeID) d.callerExtra;
				if(!oldid.equals(d.id)) {
					tableDeclObject.removeAttribute(oldid);
				}
				tableDeclObject.putAttribute(d.id, d.attr);
				cb.editedDocument();
				updateLayoutFromSettings();
			}
		}
		else if(requestCode == REQUEST_ADD_FOREIGNKEY) {
			if(resultCode == Activity.RESULT_OK) {
				LimsJoincondActivityData d = (LimsJoincondActivityData) data.getExtras().getSerializable("data");
				// The join-condition result is reduced to a foreign key holding only the target
				// table and the key map before it is stored.
				LimsForeignKeyWithSource fks = d.toForeignKeyWithsource();
				LimsForeignKey newfk = new LimsForeignKey(fks.getToTable(), fks.getKeyMap());
				this.tableDeclObject.foreignKeys.add(newfk);
				cb.editedDocument();
				updateLayoutFromSettings();
			}
		}
		else if(requestCode == REQUEST_EDIT_FOREIGNKEY) {
				if(resultCode == Activity.RESULT_OK) {
					LimsJoincondActivityData d = (LimsJoincondActivityData) data.getExtras().getSerializable("data");
					LimsForeignKey fk = (LimsForeignKey) d.callerExtra;
					LimsForeignKeyWithSource fks = d.toForeignKeyWithsource();
					LimsForeignKey newfk = new LimsForeignKey(fks.getToTable(), fks.getKeyMap());
					// An edit replaces the key: the clicked key, carried back in callerExtra, is
					// removed and the newly built key is added.
					this.tableDeclObject.foreignKeys.remove(fk);
					this.tableDeclObject.foreignKeys.add(newfk);
					cb.editedDocument();
					updateLayoutFromSettings();
				}
		}
		else if(requestCode == REQUEST_ADD_PRIMARYKEY) {
			if(resultCode == Activity.RESULT_OK) {
				LimsPrimaryKeyActivityData d = (LimsPrimaryKeyActivityData) data.getExtras().getSerializable("data");
				LimsPrimaryKey pk = d.toPrimaryKey();
				this.tableDeclObject.primaryKeys.add(pk);
				cb.editedDocument();
				updateLayoutFromSettings();
			}
		}
		else if(requestCode == REQUEST_EDIT_PRIMARYKEY) {
			if(resultCode == Activity.RESULT_OK) {
				LimsPrimaryKeyActivityData d = (LimsPrimaryKeyActivityData) data.getExtras().getSerializable("data");
				LimsPrimaryKey fk = (LimsPrimaryKey) d.callerExtra;
				LimsPrimaryKey newfk = d.toPrimaryKey();
				// Same remove-and-add replacement as for foreign keys, using the primary key
				// carried back in callerExtra.
				this.tableDeclObject.primaryKeys.remove(fk);
				this.tableDeclObject.primaryKeys.add(newfk);
				cb.editedDocument();
				updateLayoutFromSettings();
			}
		}
	}

	public void updateLayoutFromSettings() {
		// Rebuilds the whole list from the table object each time, in the order attributes,
		// primary keys, foreign keys; it also resets the name field to the stored name.
		tfTableName.setText(tableDeclObject.name);
		layoutList.removeAllViews();
		for(final LimsAttributeID id : tableDeclObject.getAttributeList()) {
			LimsAttributeHeaderView attributeHeader = new LimsAttributeHeaderView(getContext());
			attributeHeader.setInfo(id, tableDeclObject.getAttribute(id));
			layoutList.addView(attributeHeader);
			// Each listener captures its own loop variable, so a click opens the editor preloaded
			// with that entry and keeps the old id in callerExtra for the rename check in
			// onActivityResult.
			attributeHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LimsAttributeActivityData d = new LimsAttributeActivityData();
					d.id = id;
					d.attr = tableDeclObject.getAttribute(id);
					d.callerExtra = id;
					Intent intent = new Intent();
					intent.putExtra("data", d);
					intent.setClass(getContext(), LimsAttributeActivity.class);
					startActivityForResult(intent, REQUEST_EDIT_ATTRIBUTE);
				}
			});
			// Registering makes a long press on the header open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(attributeHeader);
		}
		for(final LimsPrimaryKey pk : tableDeclObject.primaryKeys) {
			LimsPrimaryKeyHeaderView pkHeader = new LimsPrimaryKeyHeaderView(getContext());
			pkHeader.setInfo(pk);
			layoutList.addView(pkHeader);
			pkHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LimsPrimaryKeyActivityData d = new LimsPrimaryKeyActivityData();
					// The key editor is filled from the existing key, and the key itself travels
					// in callerExtra so onActivityResult can remove it.
					d.fromPrimaryKey(pk);
					d.fromTableDecl = tableDeclObject;
					d.callerExtra = pk;
					Intent intent = new Intent();
					intent.putExtra("data", d);
					intent.setClass(getContext(), LimsPrimaryKeyActivity.class);
					startActivityForResult(intent, REQUEST_EDIT_PRIMARYKEY);
				}
			});
			registerForContextMenu(pkHeader);
		}
		for(final LimsForeignKey fk : tableDeclObject.foreignKeys) {
			LimsForeignKeyHeaderView fkHeader = new LimsForeignKeyHeaderView(getContext());
			fkHeader.setInfo(fk);
			layoutList.addView(fkHeader);
			fkHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LimsJoincondActivityData d = new LimsJoincondActivityData();
					d.fromForeignkey(fk);
					d.fromTableDecl = tableDeclObject;
					d.callerExtra = fk;
					Intent intent = new Intent();
					intent.putExtra("data", d);
					intent.setClass(getContext(), LimsJoincondActivity.class);
					startActivityForResult(intent, REQUEST_EDIT_FOREIGNKEY);
				}
			});
			registerForContextMenu(fkHeader);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is chosen by header class: attributes get the menu with delete and move items,
		// while primary and foreign keys share one key menu with delete.
		if(v instanceof LimsAttributeHeaderView) {
			getMenuInflater().inflate(R.menu.context_lims_tabledecl_attr, menu);
		}
		else if(v instanceof LimsForeignKeyHeaderView || v instanceof LimsPrimaryKeyHeaderView) {
			getMenuInflater().inflate(R.menu.context_lims_tabledecl_key, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The menu info comes from the header view's getContextMenuInfo, so its class tells which
	    // kind of entry was pressed and its ai field names the entry. E.g. choosing move up on the
	    // second attribute calls moveAttributeOneStepEarlier with its id, marks the edit and
	    // redraws.
	    if(item.getMenuInfo() instanceof LimsAttributeHeaderView.ContextMenuInfoNotification) {
		    LimsAttributeHeaderView.ContextMenuInfoNotification info =
		    			(LimsAttributeHeaderView.ContextMenuInfoNotification) item.getMenuInfo();
		    switch (item.getItemId()) {
		        case R.id.menuLimsTableDeclDeleteAttribute:
					tableDeclObject.removeAttribute(info.ai);
					cb.editedDocument();
					updateLayoutFromSettings();
		            return true;
		        case R.id.menuLimsTableDeclMoveAttributeUp:
					tableDeclObject.moveAttributeOneStepEarlier(info.ai);
					cb.editedDocument();
					updateLayoutFromSettings();
		            return true;
		        case R.id.menuLimsTableDeclMoveAttributeDown:
					tableDeclObject.moveAttributeOneStepLater(info.ai);
					cb.editedDocument();
					updateLayoutFromSettings();
		            return true;
		        // Unknown items are still reported as handled.
		        default:
		            return true;
		    }
	    }
	    else if(item.getMenuInfo() instanceof LimsForeignKeyHeaderView.ContextMenuInfoNotification) {
		    LimsForeignKeyHeaderView.ContextMenuInfoNotification info =
		    	(LimsForeignKeyHeaderView.ContextMenuInfoNotification) item.getMenuInfo();
		    switch (item.getItemId()) {
		        case R.id.menuLimsTableDeclDeleteKey:
					tableDeclObject.foreignKeys.remove(info.ai);
					cb.editedDocument();
					updateLayoutFromSettings();
		            return true;
		        default:
		            return true;
		    }
	    }
	    else if(item.getMenuInfo() instanceof LimsPrimaryKeyHeaderView.ContextMenuInfoNotification) {
		    LimsPrimaryKeyHeaderView.ContextMenuInfoNotification info =
		    	(LimsPrimaryKeyHeaderView.ContextMenuInfoNotification) item.getMenuInfo();
		    switch (item.getItemId()) {
		        case R.id.menuLimsTableDeclDeleteKey:
					tableDeclObject.primaryKeys.remove(info.ai);
					cb.editedDocument();
					updateLayoutFromSettings();
		            return true;
		        default:
		            return true;
		    }
	    }
	    else {
	        // Menu info from any other view is not handled here; returning false lets other
	        // handlers process the item.
	        return false;
	    }
	}
}
