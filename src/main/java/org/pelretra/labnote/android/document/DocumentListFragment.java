/*
 * Shows the local document library as a vertical list of header views and lets the user open,
 * create, search and manage documents. The list is rebuilt from a background search that uses the
 * hosting MainActivity's current search settings. That happens when the view is created, when the
 * shared Client reports a connection or document change, when an editor or search activity returns
 * RESULT_OK, on refresh, and after delete, revert and commit. Tapping a header loads the document
 * off the UI thread and passes the editor only an integer handle registered with the application.
 * The fragment registers as a Client listener in onCreateView and unregisters in onDestroyView.
 * previousDocumentID carries the chosen document across the author picker activity.
 */
package org.pelretra.labnote.android.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.document.search.SearchDocumentActivity;
import org.pelretra.labnote.android.document.search.SearchSettings;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.android.main.SelectAuthorActivity;
import org.pelretra.labnote.android.revision.VersionGraphActivity;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.exception.UnsupportedMessageException;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.giftfile.GiftObjectDocument;

/**
 * Fragment allowing to interact with documents in the local library. Includes search and creation of
 * new documents.
 */
public class DocumentListFragment extends SherlockFragment implements ClientEventListener {

	/**
	 * Set in onCreateView; updateDocumentList(Collection) finds the list layout through it, so the
	 * list can only be filled after the view is created.
	 */
	private View rootView;
	/**
	 * Request codes given to startActivityForResult and compared in onActivityResult to tell which
	 * child activity returned; they only need to be distinct from each other.
	 */
	private int REQUEST_DOCUMENT = 777;
	private int REQUEST_QUERY = 888;
	private int REQUEST_AUTHORSSIGN = 999;
	private int REQUEST_ATTENTION = 1000;
	/**
	 * Document picked in the context menu for a signature or attention request, kept here while
	 * the author picker runs because its result intent carries only the selected authors.
	 */
	private DocumentID previousDocumentID;
	
	/**
	 * Reads the settings field of the hosting activity, so the fragment must be attached to a
	 * MainActivity; the cast throws ClassCastException otherwise. The list task and the search
	 * activity both start from this value.
	 */
	public SearchSettings getSearchSettings(){
		MainActivity act = (MainActivity) getActivity();
		return act.searchSettings;
	}
	
	/**
	 * The Client lives on the application object and is shared with the rest of the app; resolving
	 * it goes through getActivity(), so it only works while the fragment is attached.
	 */
	private Client getClient() {
		return ((LabnoteApplication) getActivity().getApplication()).client;
	}
	
	private LabnoteApplication getApp() {
		return (LabnoteApplication) getActivity().getApplication();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Not attached to the container here; the fragment framework adds the returned view
		// itself.
		rootView = inflater.inflate(R.layout.documentlist, container, false);	
		
		// Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);    
		
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linearLayoutDocList);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Starts the first asynchronous fill; rows appear only when GetDocumentListTask finishes.
		updateDocumentList();
		
		// Client events may arrive on other threads; clientEvent posts them to the UI thread. The
		// matching unregister is in onDestroyView.
		getClient().registerDocumentListListener(this);
		
		Button bNew = (Button) rootView.findViewById(R.id.bDocListNewdocument);
		bNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newDocument();
			}
		});

		Button bSearch = (Button) rootView.findViewById(R.id.bDocListSearch);
		bSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSearch();
			}			
		});
    	
        return rootView;
    }

    /**
     * The search runs in the background in GetDocumentListTask, and its onPostExecute calls the
     * Collection overload on the UI thread.
     */
    private void updateDocumentList() {
        AUtil.execAsync(new GetDocumentListTask(getClient()));
    }

    /**
     * Replaces every row with one DocumentHeaderView per result; an empty collection leaves the
     * list empty. Each header is registered for the context menu, and onContextItemSelected later
     * reads the document ID from that header's menu info.
     */
    private void updateDocumentList(Collection<DocumentSearchResultEntry> docsList) {
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linearLayoutDocList);
    	layout.removeAllViews();
		
		for(DocumentSearchResultEntry sre : docsList) {
			final DocumentInfo info = sre.doc;
			DocumentHeaderView docHeader = new DocumentHeaderView(getActivity());
			docHeader.setInfo(sre);
			layout.addView(docHeader);
			// Captured as a final local so the click listener opens this row's document and not
			// the last one in the loop.
			final DocumentID id = info.documentID;
			registerForContextMenu(docHeader);
			
			docHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openDocument(id, false);
				}
			});
		}
	}

    /**
     * Fetches the full document from the Client in the background behind a non-cancelable progress
     * dialog. An IOException becomes a null result, which is reported as a load error; asTemplate
     * is passed on unchanged to openDocumentEditor.
     */
    private void openDocument(final DocumentID id, final boolean asTemplate) {
    	AsyncTask<Void, Void, LabstoryDocument> task = new AsyncTask<Void, Void, LabstoryDocument>(){
			ProgressDialog PD;
			
			protected void onPreExecute() {
				super.onPreExecute();
				PD = new ProgressDialog(getActivity());
				PD.setTitle(getApp().getString(R.string.please_wait_));
				PD.setMessage(getApp().getString(R.string.loading_));
				PD.setCancelable(false);
				PD.show();
			}

			@Override
			protected LabstoryDocument doInBackground(Void... params) {
				try {
					LabstoryDocument doc = getClient().getDocument(id);
					return doc;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			protected void onPostExecute(final LabstoryDocument doc) {
				// UI work happens only while attached; after detach getActivity() is null and the
				// result is dropped.
				if (getActivity() != null) {
					PD.dismiss();
					if (doc != null) {
						openDocumentEditor(doc, asTemplate);
					}
					else {
						printError(getApp().getString(R.string.unable_to_load_the_document));
					}
				}
			}
		};
		task.execute();
    }

	/**
	 * Chooses how a document reaches the editor. A template opened normally asks first: "yes"
	 * needs a selected author and replaces the info with a fresh one derived from the template,
	 * "no" edits the template itself. With asTemplate true the info is derived without asking and
	 * without an author check here, so the caller must check. A non-template with asTemplate false
	 * opens as is.
	 */
	private void openDocumentEditor(final LabstoryDocument doc, boolean asTemplate) {
		if (doc.info.isTemplate && !asTemplate) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.rather_as_template);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (checkAuthorSelected()) {
						AuthorProfile ai = getClient().getCurrentUserProfile();
						// The loaded object now carries new info built from the current profile
						// and the template's info, so the editor works on a new document rather
						// than the template.
						doc.info = DocumentInfo.newFromTemplate(ai, doc.info);
						openDocumentEditorTemplateChecked(doc);
					}
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openDocumentEditorTemplateChecked(doc);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();						
		}
		else {
			if (asTemplate)
				doc.info = DocumentInfo.newFromTemplate(getClient().getCurrentUserProfile(), doc.info);
			openDocumentEditorTemplateChecked(doc);
		}
	}
	
	/**
	 * The application holds the document object and returns an int handle, and only that handle
	 * travels in the intent under "DOCUMENTID". RESULT_OK from the editor triggers a list refresh
	 * in onActivityResult.
	 */
	private void openDocumentEditorTemplateChecked(final LabstoryDocument doc) {
		int docid = getApp().registerOpenDocument(doc);
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), DocumentActivity.class);
		intent.putExtra("DOCUMENTID", docid);
		startActivityForResult(intent, REQUEST_DOCUMENT);	
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Client client = getClient();
		
		if (requestCode == REQUEST_DOCUMENT) {
			if (resultCode == Activity.RESULT_OK) {
				updateDocumentList();
			}
		}
		else if (requestCode == REQUEST_QUERY) {
			if (resultCode == Activity.RESULT_OK) {
				// The search activity returns its settings under the same "SEARCH" key it was
				// given. Storing them on MainActivity makes the following list task and later
				// searches use them.
				SearchSettings q = (SearchSettings) data.getSerializableExtra("SEARCH");
				
				MainActivity act = (MainActivity) getActivity();
				act.searchSettings = q;
				
				updateDocumentList();
			}
		}
		else if (requestCode == REQUEST_AUTHORSSIGN || requestCode == REQUEST_ATTENTION) {
			if (resultCode == Activity.RESULT_OK) {
				// One notification task is started per selected author, so an empty set sends
				// nothing. The sender is the current profile's author; both menu entries check for
				// a selected author before opening the picker.
				Set<AuthorID> authors = (Set<AuthorID>) data.getSerializableExtra("SELECTED");
				DocumentID did = previousDocumentID;

				AuthorID from = client.getCurrentUserProfile().authorID;
				for(AuthorID to : authors) {
					if (requestCode == REQUEST_AUTHORSSIGN) {
						Notification n = new NotificationRequestSignature(from, to, did);
						new NotificationSenderTask().execute(n);
					}		
					else if (requestCode == REQUEST_ATTENTION) {
						Notification n = new NotificationRequestAttention(from, to, did);
						new NotificationSenderTask().execute(n);
					}
				}					
			}				
		}
	}
	
	
	@Override
	public void onDestroyView() {
		// Unregistering before the view is torn down stops later client events from refreshing a
		// list whose view is gone.
		getClient().unregisterDocumentListListener(this);
		super.onDestroyView();
	}

	@Override
	public void clientEvent(final ClientEvent event) {
		// Events can come from the Client's own threads, so all handling, including list
		// refreshes, is posted to the UI thread. A connection change refreshes whether or not it
		// carried an exception; event types other than the two checked are ignored.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (event instanceof ClientEventConnectionChanged) {
					ClientEventConnectionChanged cecc = (ClientEventConnectionChanged) event;
					IOException state = cecc.getException();
					if (state != null) {
						// A wrong password gets its own message; any other connection exception is
						// reported as a failure to connect.
						if (state instanceof BadPasswordException) {
							Toast.makeText(getActivity(), R.string.err_wrong_password, Toast.LENGTH_LONG).show();				
						}
						else {
							Toast.makeText(getActivity(), R.string.err_failed_to_connect, Toast.LENGTH_LONG).show();
						}
					}
					
					updateDocumentList();
				}
				else if (event instanceof ClientEventDocumentsChanged) {
					updateDocumentList();
				}
			}
		});
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only document header rows get the document context menu.
		if (v instanceof DocumentHeaderView) {
			getActivity().getMenuInflater().inflate(R.menu.context_doclist, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final Client client = getClient();
		// The menu info comes from the long-pressed DocumentHeaderView and supplies the document
		// ID used by every case below.
		final DocumentHeaderView.ContextMenuInfoProf info = (DocumentHeaderView.ContextMenuInfoProf) item.getMenuInfo();
		final DocumentID id = info.id;
		final LabnoteApplication app = getApp();
		
		switch (item.getItemId()) {
		// After confirmation the remote removal runs in the background. Its IOException is
		// returned to onPostExecute rather than thrown.
		case R.id.menuDoclistDeleteRemote:
					
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.are_you_really_really_sure_you_want_to_delete_the_remote_document_);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					new AsyncTask<Void,Void,Exception>(){
						protected Exception doInBackground(Void... params) {
							try {
								client.removeDocumentRemote(id);
							} catch (IOException e) {
								return e;
							}
							return null;
						}
						protected void onPostExecute(Exception e) {
							if (e != null) {
								if (getActivity() != null) {
									// Failure is reported only while attached; the list refresh
									// below runs on success or failure while attached, so a partly
									// removed document is still shown accurately.
									Toast.makeText(getActivity(), getResources().getText(R.string.could_not_delete_document_)+e.getMessage(), Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}

							if (getActivity() != null) {
								updateDocumentList();
							}
						}
					}.execute();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		// Same confirm-then-background pattern as the remote delete, but it removes only the local
		// copy through the Client.
		case R.id.menuDoclistDeleteLocally:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
			builder2.setTitle(R.string.confirm);
			builder2.setMessage(R.string.are_you_really_really_sure_you_want_to_delete_the_local_document_);
			builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					new AsyncTask<Void,Void,Exception>(){
						protected Exception doInBackground(Void... params) {
							try {
								client.removeDocumentLocally(id);
							} catch (IOException e) {
								return e;
							}
							return null;
						}
						protected void onPostExecute(Exception e) {
							if (e != null) {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), getResources().getText(R.string.could_not_delete_document_)+e.getMessage(), Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
							
							if (getActivity() != null) {
								updateDocumentList();
							}
						}
					}.execute();
					dialog.dismiss();
				}
			});
			builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			return true;
		case R.id.menuDoclistUpload:
			// Upload is refused while local storage reports uncommitted changes. An IOException
			// from that status check is reported right away; errors from the upload itself come
			// back through TaskListenerAsync.
			if(checkConnected()) {
				try {
					if (client.storage.getRevisionStatus(id).isModified()) {
						Toast.makeText(getActivity(), R.string.cannot_upload_uncommitted_changes, Toast.LENGTH_LONG).show();					
					}
					else {
						new TaskListenerAsync(getApp().getString(R.string.could_not_upload_document_)) {
							public void run() throws Exception {
								client.conn.uploadDocument(client, listener, id);						
							}
						}.execute();
					}
				} catch (IOException e) {
					Toast.makeText(getActivity(), getResources().getText(R.string.could_not_upload_document_) + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			return true;	
		case R.id.menuDoclistDownload:
			// Runs the download through TaskListenerAsync, whose listener ignores progress, so
			// only a failure produces visible output.
			if(checkConnected()) {
				new TaskListenerAsync(getApp().getString(R.string.error_downloading_documents)) {
					public void run() throws Exception {
						client.conn.downloadDocument(client, listener, id);
					}
				}.execute();
			}
			return true;
		case R.id.menuDoclistAskSignature:
			// Both request types need a connection and a selected author. The document ID is
			// stored before the picker starts because onActivityResult reads it from
			// previousDocumentID.
			if(checkConnected() && checkAuthorSelected()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectAuthorActivity.class);
				previousDocumentID = info.id;
				startActivityForResult(intent, REQUEST_AUTHORSSIGN);		
			}
			return true;	
		case R.id.menuDoclistAskAttention:
			if(checkConnected() && checkAuthorSelected()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectAuthorActivity.class);
				previousDocumentID = info.id;
				startActivityForResult(intent, REQUEST_ATTENTION);				
			}
			return true;
		case R.id.menuDoclistAddToGift:
			// Builds a gift object from the document and adds it to the application's gift in the
			// background, then signals the change. Only errors are shown, and only while attached.
			// The document list is not refreshed.
			AsyncTask<Void,Void,Exception> task2 = new AsyncTask<Void,Void,Exception>(){
				GiftObjectDocument ob = new GiftObjectDocument();
				protected Exception doInBackground(Void... params) {
					try {
						ob.setObject(client, id);
						app.gift.addObject(ob);
						app.signalGiftChanged();
						return null;
					} catch (IOException ex) {
						return ex;
					}
				}
				protected void onPostExecute(Exception e) {
					if(e != null && getActivity() != null) {
						Toast.makeText(getActivity(), getResources().getText(R.string.err_writing_data) + e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();						
					}
				}					
			};
			task2.execute();				
			return true;		
		case R.id.menuDoclistRevertChanges:
			
			AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
			builder3.setTitle(R.string.confirm);
			builder3.setMessage(R.string.are_you_sure_you_want_to_revert_changes_);
			// The revert runs synchronously in the dialog callback on the UI thread. A false
			// return means there was nothing to revert. The list is refreshed in every case,
			// including after an error.
			builder3.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Client client = getClient();
					try {
						if (!client.storage.revertChanges(id)) {
							Toast.makeText(getActivity(), R.string.there_are_no_changes_since_last_commit_to_revert, Toast.LENGTH_LONG).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), getResources().getText(R.string.error_reverting_document_) + e.getMessage(), Toast.LENGTH_LONG).show();
					}
					updateDocumentList();
					
					dialog.dismiss();
				}
			});
			builder3.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert3 = builder3.create();
			alert3.show();
			return true;
		case R.id.menuDoclistRevisionGraph:
			// Unlike the editor, the revision graph receives the DocumentID itself under
			// "DOCUMENTID", not an application handle.
			Intent intent = new Intent();
			intent.setClass(getActivity(), VersionGraphActivity.class);
			intent.putExtra("DOCUMENTID", info.id);
			startActivity(intent);
			return true;
		case R.id.menuDoclistNewFromTemplate:
			// The author check is needed here because openDocument with asTemplate true derives
			// the new info from the current profile without checking.
			if(checkAuthorSelected()) {
				openDocument(info.id, true);
			}
			return true;
		case R.id.menuDoclistCommit:
			// Commits synchronously on the UI thread; a false return means there were no changes.
			// The refresh after the try runs even when no author is selected or the commit failed.
			try {
				if(checkAuthorSelected()) {
					if(!client.commitChangesLocally(info.id)) {
						Toast.makeText(getActivity(), R.string.vcs_the_document_contains_no_changes_to_commit, Toast.LENGTH_LONG).show();
					}
				}
			} catch (IOException e) {
				printError(getResources().getText(R.string.vcs_could_not_commit_document), e);
				e.printStackTrace();
			}
			updateDocumentList();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * The connection counts as present when client.conn is non-null; otherwise the user is told
	 * and the caller skips the action.
	 */
	private boolean checkConnected() {
		if (getClient().conn == null) {
			Toast.makeText(getActivity(), R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
			return false;
		}
		else {
			return true;
		}	
	}

	private boolean checkAuthorSelected() {
		return AUtil.checkAuthorSelected(getActivity(), getClient());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menudoclist, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuRefreshDoclist:
			updateDocumentList();
			return true;
		case R.id.menuMainHelp:
			AUtil.openHelpURL(getActivity(), "");
			return true;
		case R.id.menuDoclistAbout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.about);
			// The message text is built from the version name reported by the application.
			builder.setMessage("Labstory "+getApp().getVersionName());
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();							
			return true;
		case R.id.menuDoclistReindex:
			// Reindexing runs synchronously on the UI thread, and failures go through printError
			// with the exception.
			try {
				getClient().reindexAllDocuments();
			} catch (IOException e) {
				printError("Indexing error", e);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	/** User wishes to create a new document */
	private void newDocument() {
		// The new document's info is created by the current author's profile and opened with
		// asTemplate false. It is registered with the application only when it reaches
		// openDocumentEditorTemplateChecked.
		if (checkAuthorSelected()) {
			AuthorProfile ai = getClient().getCurrentUserProfile();
			DocumentInfo info = ai.createNewDocumentInfo();
			LabstoryDocument doc = new LabstoryDocument(info);
			openDocumentEditor(doc, false);
		}
	}
	
	/** User wishes to open the search dialog **/
	private void openSearch() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchDocumentActivity.class);
		// The current settings are passed in so the search activity starts from them. Its result
		// is handled under REQUEST_QUERY.
		intent.putExtra("SEARCH", getSearchSettings());
		startActivityForResult(intent, REQUEST_QUERY);		
	}
	
	public void printError(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();		
	}
	
	/**
	 * Replaces the exception message with a fixed text for three exception types and appends it
	 * after ": ". For example, a ServerErrorException with text "Could not commit" shows "Could
	 * not commit: Internal server error". Any exception that is neither
	 * UnsupportedMessageException nor ServerErrorException also has its stack trace printed,
	 * including a PermissionDeniedException.
	 */
	public void printError(CharSequence text, IOException e) {
		String etext = e.getMessage();
		if (e instanceof PermissionDeniedException) {
			etext = "Permission denied";					
		}
		if (e instanceof UnsupportedMessageException) {
			etext = "Unsupported message to server";									
		}
		else if (e instanceof ServerErrorException) {
			etext = "Internal server error";												
		}
		else {
			e.printStackTrace();					
		}
		printError(text+": "+etext);
	}
	
	/**
	 * Runs the Client search for the current query in the background and hands the results to
	 * updateDocumentList on the UI thread. An IOException is returned instead of thrown so
	 * onPostExecute can report it.
	 */
	public class GetDocumentListTask extends AsyncTask<Void,Void,Exception> {
		private Collection<DocumentSearchResultEntry> docsList;
		private Client client;
		public GetDocumentListTask(Client client) {
			this.client = client;
		}
		
		protected Exception doInBackground(Void... params) {
			try {
				System.err.println("Getting documents...");
				// The query is read when the task runs, not when it is created, so settings stored
				// just before execution are used.
				docsList = client.searchDocuments(getSearchSettings().currentQuery);
				System.err.println("Getting documents...done");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return e;
			}
		}
		
		protected void onPostExecute(Exception e) {
			// On error the previous rows stay in place and only a connection error is shown.
			if (getActivity() != null) {
				if (e != null) {
					Toast.makeText(getActivity(), R.string.server_connection_error, Toast.LENGTH_LONG).show();
				}
				else {
					updateDocumentList(docsList);
				}
			}
		}
	}

	/**
	 * Base class for background network actions: a subclass supplies run(), which can use the
	 * inherited no-op listener. Any Exception from run() is caught, and its message is shown after
	 * the error text given to the constructor.
	 */
	public abstract class TaskListenerAsync extends AsyncTask<Void,Void,Exception>{
		Task.TaskListener listener = new Task.TaskListener() {
			public void taskUpdate(Task task) {
			}
			public void taskFinished(Task task) {
			}
		};
		
		String text;
		public TaskListenerAsync(String errtext) {
			text = errtext;
		}
		
		public abstract void run() throws Exception;
		
		protected Exception doInBackground(Void... params) {
			try {
				run();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
		}
		
		protected void onPostExecute(Exception e) {
			if (e != null) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), text+": "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Sends the first notification passed to execute, keyed by its own calculated ID, through the
	 * Client connection. The result toast appears only while the fragment is attached.
	 */
	private class NotificationSenderTask extends AsyncTask<Notification,Void,Exception>{
		Notification n;
		protected Exception doInBackground(Notification... arg0) {
			try {
				n = arg0[0];
				Client client = getClient();
				client.conn.uploadNotification(n.calculateID(), n);
				return null;
			} catch (IOException e) {
				return e;
			}
		}
		protected void onPostExecute(Exception e) {
			Activity act = getActivity();
			if (act != null) {
				if (e == null) {
					Toast.makeText(act, "Message has been sent", Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(act, "Error sending notification: "+e.getMessage(), Toast.LENGTH_LONG).show();	
				}
			}
		}
	}
}
