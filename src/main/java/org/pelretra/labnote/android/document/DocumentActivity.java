package org.pelretra.labnote.android.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.DocSectionRegistry;
import org.pelretra.labnote.android.docsection.DocSectionType;
import org.pelretra.labnote.android.docsection.DocSectionUnknown;
import org.pelretra.labnote.android.docsection.DocsectionToolbar;
import org.pelretra.labnote.android.docsection.info.DocSectionInfo;
import org.pelretra.labnote.android.docsection.signature.SignDocumentActivity;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;

/**
 * The editor of one document.
 * Holds all the docsections so be careful not to have too many editors open. 
 */
public class DocumentActivity extends Activity implements DocSection.DocSectionCallback {

	private LinearLayout layoutSectionList;
	private LinearLayout layoutToolbars;
	
	/** ID of document open in this document editor */
	private int openDocumentID = -1;
	
	/** Document open in this document editor */
	private LabstoryDocument document = new LabstoryDocument(new DocumentInfo());

	/** Sections that comprise this document. Keep in synch with the document! */
	private List<DocSection> sections = new LinkedList<DocSection>();

	private DocSectionInfo sInfo;

	
	private Button bAddContent;

	/** Request code given by the docsection that started the last subactivity */  
	private int lastCbReqCode;
	/** Index of the docsection that started the last subactivity */ 
	private int lastCbIndex;
	
	/** Index for returning the callback for inserting content */
	private int retAddContentAt = -1;
	
	/** Used by contextmenu*/ 
	private HashMap<View, DocSection> mapContextmenuView = new HashMap<View, DocSection>();
	
	/** One reference to each of the toolbars, indexed by their class */
	private HashMap<Class<? extends DocsectionToolbar>, DocsectionToolbar> toolbars = 
		new HashMap<Class<? extends DocsectionToolbar>, DocsectionToolbar>();
	
	
	/** The docsection that is drawing into the toolbar now. Used to kill it, if another docsection requests the toolbar */
	private DocSection toolbarForDocsection = null;
	
	/** The docsection the context menu applies to. Updated when a menu is brought up */
	private DocSection contextMenuForSection;

	/** Current toolbar */
	private DocsectionToolbar currentToolbar = null;

	/** True if the last call to saveDocument could not store the document */
	private boolean saveFailed = false;
	
	
	private static final int REQUEST_CODE_SUBDOCUMENT = 3;


	public static final int REQUEST_CODE_ADD_CONTENT = 1;


	public static final int REQUEST_EDITOBJECT = 2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdocument);

		
		layoutSectionList = (LinearLayout)findViewById(R.id.linearLayoutDocSections);
		layoutToolbars = (LinearLayout)findViewById(R.id.linearLayoutDocSectionToolbars);
		sInfo = new DocSectionInfo(this, this);

		
		bAddContent = new Button(this);
		bAddContent.setText(R.string.add_content);
		bAddContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding from the bottom button appends after the last section; the chosen type
				// arrives later in onActivityResult.
				retAddContentAt = sections.size();
				Intent i = new Intent(DocumentActivity.this, NewDocumentSectionActivity.class);
				startActivityForResult(i, REQUEST_CODE_ADD_CONTENT); // get result
			}
		});

		if(savedInstanceState != null) {
			setOpenDocument(savedInstanceState.getInt("DOCUMENTID"));
			lastCbReqCode = savedInstanceState.getInt("lastCbReqCode", -1);
			lastCbIndex = savedInstanceState.getInt("lastCbIndex", -1);
		} else {
			Bundle extras = getIntent().getExtras();
			if(extras == null) 
				throw new RuntimeException("Expects a document in the intent");
			else {
				setOpenDocument(getIntent().getIntExtra("DOCUMENTID", -1));
				lastCbReqCode = getIntent().getIntExtra("lastCbReqCode", -1);
				lastCbIndex = getIntent().getIntExtra("lastCbIndex", -1);
			}
		}
		updateSectionsFromDocument();
		doContentLayout();
	}


	/** Save the state of the document to disk */
	private void saveDocument() {
		// Section views hold unsaved edits; they must be written into the objects before the
		// document is stored.
		storeObjectsInDocument();

		saveFailed = true;
		try {
			getApp().client.storeDocumentLocally(document);
			// The edited flag is cleared only when the local store succeeded; on IOException the
			// document stays marked as edited.
			getApp().setEditedDocument(openDocumentID, false);
			saveFailed = false;
		} catch (IOException e) {
			printError("Unable to save", e);
			return;
		}
		
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_OK, resultIntent);
	}


	/** Open the activity for signing this document */
	private void createNewSignature() {
		Intent i = new Intent(this, SignDocumentActivity.class);
		i.putExtra("DOCUMENTID", openDocumentID);
		startActivityForResult(i, REQUEST_EDITOBJECT);		
	}
	

	/** Make all sections from the document */
	private void updateSectionsFromDocument() {
		sInfo.setDocumentObject(document, null);
		// Rebuilding from scratch keeps sections in the same order as document.getObjects();
		// index-based callbacks rely on this.
		sections.clear();
		for(DocumentObject ob : document.getObjects()) {
			DocSectionType type = DocSectionRegistry.getTypeByObClass(ob.getClass());
			if(type == null) { 
				// An object with no registered section type still gets a placeholder section so
				// sections and document objects stay index-aligned.
				type = new DocSectionType("Unknown", DocSectionUnknown.class, DocumentObject.class);//put dummy section if type is not known
				System.err.println("Unknown type: "+ob.getClass()); 
			}
			DocSection sec = type.newSectionInstance(this, this);
			sec.setDocumentObject(document, ob);
			sections.add(sec);
			
			registerForContextMenu(sec.frameButton);
		}
	}
	
	/** Rebuild the list of section views */
	public void doContentLayout() {
		layoutSectionList.removeAllViews();
		// Order in the layout is info header, then each section in list order, then the add button
		// last.
		layoutSectionList.addView(sInfo);
		for(DocSection s:sections) 
			layoutSectionList.addView(s);
		layoutSectionList.addView(bAddContent);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Flush edits from the views into the objects before the state is saved, so they are not
		// lost if the process is killed.
		storeObjectsInDocument();
		outState.putInt("DOCUMENTID", openDocumentID);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt("lastCbReqCode", lastCbReqCode);
		outState.putInt("lastCbIndex", lastCbIndex);
	}


	/** Write the contents of all docsections back into the Objects */
	private void storeObjectsInDocument() {
		sInfo.saveContentToObject();
		for(DocSection sec : sections)
			sec.saveContentToObject();
	}

	
	/** Whenever ending another activity: get results */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
System.err.println("docact onactivityres");

		// All section-started subactivities share this one request code; the section and its own
		// code are recovered from lastCbIndex and lastCbReqCode.
		if(requestCode == REQUEST_CODE_SUBDOCUMENT) { //should only be for subdocument, otherwise is it rather painful to tell who was actually called
			System.err.println("subdoc "+lastCbIndex+"  "+lastCbReqCode);
			int subReqCode = lastCbReqCode;
			int obindex = lastCbIndex;
			// lastCbIndex is the section index saved when the subactivity was started, so the
			// section list must not have been rebuilt or reordered in between; -1 (the default
			// after a restart) would throw here.
			DocSection section = sections.get(obindex);
			section.onActivityResult(subReqCode, resultCode, data);
		} else if(requestCode == REQUEST_CODE_ADD_CONTENT) { //this is a call from this dialog
			if(resultCode == Activity.RESULT_OK) {
				String typeName = data.getStringExtra("TYPE");
				DocSectionType type = DocSectionRegistry.getTypeByName(typeName);
				try {
					if(type==null) {
						System.err.println("Not creating instance for "+typeName);
						type = new DocSectionType("Unknown", DocSectionUnknown.class, DocumentObjectUnknown.class);
					}
					// The object type comes from the registry entry; an unknown type name falls
					// back to DocumentObjectUnknown so a section is still inserted.
					DocumentObject ob = type.clob.newInstance();
					insertObjectAt(ob, retAddContentAt);
				} catch (Exception e) {
					printError("Unable to create section", e);
				}
			}
		} else if(requestCode == REQUEST_EDITOBJECT) {
			updateSectionsFromDocument();
			doContentLayout();
		} else {
			System.err.println("Warning: uncaptured code "+requestCode);
		}
		
	}
	

	private void setOpenDocument(int id) {
		// -1 is the missing-extra default, so an intent or bundle without DOCUMENTID fails here
		// instead of opening a blank document.
		if(id==-1)
			throw new RuntimeException("DOCUMENTID is -1");
		openDocumentID = id;
		document = getApp().getOpenDocument(openDocumentID);
	}
	
	@Override
	public void finish() {
		// Release the document's open registration before the activity goes away.
		getApp().unregisterOpenDocument(openDocumentID);
		super.finish();
	}

	/** Called from docsection to start a subactivity and get the result back */
	@Override
	public void cbStartActivityForResult(DocSection ob, Intent intent, int reqCode) {
		// Record which section asked and with what code, because the real request code sent to
		// Android is always REQUEST_CODE_SUBDOCUMENT. These two fields are also kept in the saved
		// instance state so they survive process death.
		int index = sections.indexOf(ob); 
		lastCbReqCode = reqCode;
		lastCbIndex = index;
		startActivityForResult(intent, REQUEST_CODE_SUBDOCUMENT);
	}

	
	private LabnoteApplication getApp() {
		return (LabnoteApplication) getApplication();
	}

	
	//////////////////////////// Menus ////////////////////////
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menudocview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
        case R.id.menuDocviewSave:
        	handled = true;
        	saveDocument();
        	if(!saveFailed)
				Toast.makeText(getApplicationContext(), "Document saved", Toast.LENGTH_LONG).show();
        	break;
        case R.id.menuDocviewSign:
        	handled = true;
        	createNewSignature();
        	break;
        default:
        	handled = super.onOptionsItemSelected(item);
		}
        return handled;
    }

	
	///// Error handling
	public void printError(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	public void printError(String text, Exception e) {
		String etext = e.getMessage();
		if(e instanceof PermissionDeniedException)
			etext = "Permission denied";
		else if(e instanceof ServerErrorException)
			etext = "Internal server error";
		else
			e.printStackTrace();
		
		Toast.makeText(getApplicationContext(), text+": "+etext, Toast.LENGTH_LONG).show();
	}
	
	//////////////////////// Manage whether document is modified
	
	@Override
	public void editedDocument() {
		getApp().setEditedDocument(openDocumentID, true);
	}
	
	public boolean isDocumentEdited() {
		// Flushing first lets sections report edits still held only in their views.
		storeObjectsInDocument();
		return getApp().getEditedDocument(openDocumentID);
	}
	
	/**
	 * Closing this document. Ask whether to store to local clientstore if modified.
	 */
	@Override 
	public void onBackPressed() {
		if(isDocumentEdited()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.would_you_like_to_save_the_changes_);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveDocument();
					if(!saveFailed)
						finish(); 
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish(); 
				}
			});
			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			
			alert.show();
		} else {
			finish();
		}
	}

	////////////////////// Docsection interface 

	@Override
	public void callbackRegisterForContextMenu(DocSection section, View view) {
		registerForContextMenu(view);
		mapContextmenuView.put(view, section);
	}

	/** Callback from docsection */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public DocsectionToolbar openToolbar(DocSection docsection, Class<? extends DocsectionToolbar> cl) {
		// Opening the toolbar again for the same section reuses it without rebinding.
		if(docsection!=toolbarForDocsection) { //was another section opened last time?

			// One toolbar instance per class is created lazily and then only shown or hidden, so
			// edits made in it are kept.
			currentToolbar = toolbars.get(cl);
			if(currentToolbar==null) {
				try {
					// Toolbar classes need a public constructor taking an Activity; any failure
					// becomes a RuntimeException.
					currentToolbar = cl.getConstructor(Activity.class).newInstance(getActivity());
					toolbars.put(cl, currentToolbar);
					layoutToolbars.addView((View)currentToolbar);
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			} 				

			View thisView = (View)currentToolbar;

			//Put *this* toolbar on top. do not remove, as other elements on the toolbar might recently have been edited
			thisView.setVisibility(View.VISIBLE);
			
			//Hide all other toolbars
		    for(DocsectionToolbar t : toolbars.values()) {
		    	View v=(View)t; 
				if(v==thisView)
					v.setVisibility(View.VISIBLE);
				else
					v.setVisibility(View.GONE);
		    }
			
			currentToolbar.setDocSection(docsection);
			toolbarForDocsection=docsection;
		}
		
		return currentToolbar;
	}
	

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		DocSection section = contextMenuForSection;
		storeObjectsInDocument();

		if (item.getItemId() == R.id.menuDocsectionDelete) {
			handled = true;
			// The section index is used as the object index, which holds only while sections
			// mirror the document objects.
			int index = sections.indexOf(section);
			DocumentObject ob = document.getObjectByIndex(index);
			document.removeObject(ob);
			editedDocument();
			updateSectionsFromDocument();
			doContentLayout();
			//TODO: confirm box!
		} else if (item.getItemId() == R.id.menuDocsectionMoveUp) {
			handled = true;
			int index = sections.indexOf(section);
			document.moveObjectUp(index);
			editedDocument();
			updateSectionsFromDocument();
			doContentLayout();
		} else if (item.getItemId() == R.id.menuDocsectionMoveDown) {
			handled = true;
			int index = sections.indexOf(section);
			document.moveObjectDown(index);
			editedDocument();
			updateSectionsFromDocument();
			doContentLayout();
		} else if (item.getItemId() == R.id.menuDocsectionInsertContent) {
			handled = true;
			// Insert-content places the new object at this section's index, that is, before it.
			retAddContentAt = sections.indexOf(section);
			Intent i = new Intent(this, NewDocumentSectionActivity.class);
			startActivityForResult(i, REQUEST_CODE_ADD_CONTENT); // get result
		} else {
			// Item IDs not handled here go to the section that the last context menu was opened
			// for.
			if(section!=null)
				handled = section.onContextItemSelected(item);
			else
				handled = super.onContextItemSelected(item);
		}
		
		return(handled);
	}
	

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		System.err.println("wheee: "+v);
		
		//Check for click on a docsection
		for(DocSection sec:sections) {
			if(sec.frameButton==v) {
				super.onCreateContextMenu(menu, v, menuInfo);
				
			    MenuInflater inflater = getMenuInflater();
			    // Inflated after super, so the section entries are added to whatever the base menu
			    // already holds.
			    inflater.inflate(R.menu.context_docsection, menu); //do this additionally, so that sections can override menu list!

			    contextMenuForSection = sec;

			    return;
			}
		}
		
		//Check for click anywhere else; passes contextmenu on to docsections
		DocSection section = mapContextmenuView.get(v);
		if(section==null) {
			for(DocSection sec:sections) {
				if(viewHasChild(sec, v)) {
	    			contextMenuForSection = sec;
					sec.onCreateContextMenu(menu, v, menuInfo);
					return;
				}
			}
System.out.println("--- "+currentToolbar+"    "+toolbarForDocsection);
			//Or check whether the current toolbar is clicked
			if(currentToolbar!=null && toolbarForDocsection!=null) {
				System.err.println("checking toolbar!");
				if(viewHasChild((View)currentToolbar, v)) {
					System.err.println("got it");
	    			contextMenuForSection = toolbarForDocsection;
					toolbarForDocsection.onCreateContextMenu(menu, v, menuInfo);
					return;
				}
			}

			
			//Else ooops!
			System.err.println("Warning: context menu not for view. have not set the right section");
		} else {
			// or else a view registered directly by a section
			contextMenuForSection = section;
			section.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
	/**
	 * Depth-first search; true also when v itself is lookfor.
	 */
	private boolean viewHasChild(View v, View lookfor) {
		if(v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for(int i = 0; i < vg.getChildCount(); i++) {
				if(viewHasChild(vg.getChildAt(i), lookfor))
					return true;
			}
		}
		return(v==lookfor);
	}


	/** Callback from docsection! Insert an object at the according index */
	@Override
	public void insertObjectAt(DocumentObject ob, int index) {
		DocSectionType type = DocSectionRegistry.getTypeByObClass(ob.getClass());
		document.addObject(ob, index);
		// No null check on type here, unlike updateSectionsFromDocument, so the object class must
		// be registered.
		DocSection sec = type.newSectionInstance(this, this);
		sec.setDocumentObject(document, ob);
		// Document and section list are both inserted at the same index to keep them aligned.
		sections.add(index, sec);		
		registerForContextMenu(sec.frameButton);
		editedDocument();
		doContentLayout();
	}
	
	
}
