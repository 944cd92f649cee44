/*
 * Shows the revision graph of one document and turns button presses into revision operations on
 * the application's shared Client. The document ID comes from the launching intent or from saved
 * state. Every operation ends in updateGraph, which reads the graph on a background task and hands
 * it to the view. Checkout and both deletions run on AsyncTasks that return any exception to the
 * UI thread for a toast; commit runs directly, and merge starts MergeActivity with a common
 * ancestor. Client document-change events also trigger a reload while the activity is registered,
 * between onCreate and onDestroy.
 */
package org.pelretra.labnote.android.revision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;

/**
 * Create and revert revisions to documents
 */
public class VersionGraphActivity extends Activity implements ClientEventListener {
	
	/**
	 * Document whose graph is shown; it is set through setDocument and saved under "DOCUMENTID" so
	 * that a recreated activity reloads the same one.
	 */
	private DocumentID documentID;
	private EditableVersionGraphView view;

	private Client getClient(){
		return ((LabnoteApplication)(this.getApplication())).client;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vcs_versiongraph);
		// The view must be assigned before setDocument below, since the load task started there
		// delivers its graph to this view.
		view = (EditableVersionGraphView) findViewById(R.id.versionGraphView);

		Button bMakeCurrent = (Button) findViewById(R.id.bVersionGraphMakeCurrent);
		bMakeCurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null means the selection was not exactly one revision; a toast has already been
				// shown.
				BlobID revisionID = getOneSelected();
				if (revisionID != null) {
					checkoutDialog(revisionID);
				}
			}
		});

		Button bCommit = (Button) findViewById(R.id.bVersionGraphCommit);
		bCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});

		Button bMerge = (Button) findViewById(R.id.bVersionGraphMerge);
		bMerge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				merge();
			}
		});

		Button bDeleteLocal = (Button) findViewById(R.id.bVersionGraphDeleteLocal);
		bDeleteLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy of the selection, or null after a toast if nothing is selected.
				Collection<BlobID> revisionID = getAnySelected();
				if (revisionID != null) {
					deleteLocalDialog(revisionID);
				}
			}
		});

		Button bDeleteRemote = (Button) findViewById(R.id.bVersionGraphDeleteRemote);
		bDeleteRemote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collection<BlobID> revisionID = getAnySelected();
				if (revisionID != null) {
					deleteRemoteDialog(revisionID);
				}
			}
		});

		// A recreated activity takes the document from its saved state; a fresh start requires it
		// in the intent extras and fails otherwise.
		if (savedInstanceState != null){
			setDocument((DocumentID) savedInstanceState.getSerializable("DOCUMENTID"));
		} else{
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				throw new RuntimeException("Expects a document in the intent");
			} else {
				setDocument((DocumentID) getIntent().getSerializableExtra("DOCUMENTID"));
			}
		}
		
		// Paired with the unregister in onDestroy so that the client stops calling back into a
		// finished activity.
		getClient().registerDocumentListListener(this);
	}



	/** Save state of activity */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("DOCUMENTID", documentID);
	}
	
	
	@Override
	protected void onDestroy() {
		getClient().unregisterDocumentListListener(this);
		super.onDestroy();
	}
	



	private BlobID getOneSelected() {
		BlobID id;
		// Exactly one selected revision is required; with zero, or with two or more, a toast is
		// shown and null is returned.
		if (view.getSelected().size() == 1) {
			id = view.getSelected().iterator().next();
		} else {
			Toast.makeText(this, R.string.vcs_select_only_one_revision,
					Toast.LENGTH_LONG).show();
			id = null;
		}
		return id;
	}

	private Collection<BlobID> getAnySelected() {
		Collection<BlobID> id;
		if (view.getSelected().size() != 0) {
			// Copied so that the pending dialog and the background deletion keep the revisions
			// chosen now, even if the view's selection changes or is trimmed by a reload.
			id = new LinkedList<BlobID>(view.getSelected());
		} else {
			Toast.makeText(this, R.string.vcs_select_at_least_one_revision,
					Toast.LENGTH_LONG).show();
			id = null;
		}
		return id;
	}

	private LabnoteApplication getApp(){
		return (LabnoteApplication)getApplication();
	}

	public void setDocument(DocumentID id) {
		documentID = id;
		updateGraph();
	}

	private void updateGraph() {
		// A new task is created on each call because an AsyncTask can be executed only once; its
		// result replaces the view's graph in onPostExecute.
		new LoadDocumentTask(getApp().client).execute(documentID);
	}

	public void checkoutDialog(final BlobID revisionID) {
		// BlobID.ZERO stands for the working copy, which cannot itself be checked out.
		if (revisionID.equals(BlobID.ZERO)) {
			Toast.makeText(this, R.string.vcs_cannot_do_this_on_the_working_copy,
					Toast.LENGTH_LONG).show();
		} else {
			// A working-copy node in the loaded graph means checkout would revert changes, so the
			// user confirms first; otherwise the checkout starts at once.
			if (view.graph.mapIdNode.containsKey(BlobID.ZERO)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.confirm);
				builder.setMessage(R.string.are_you_sure_you_want_to_revert_changes_);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								checkout(revisionID);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				checkout(revisionID);
			}
		}
	}

	private void checkout(final BlobID revisionID) {
		final Client client = getClient();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				// Exceptions are returned rather than thrown so that onPostExecute, on the UI
				// thread, can report them.
				try {
					client.checkoutRevision(documentID, revisionID);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception result) {
				if (result != null) {
					printError(R.string.vcs_could_not_check_out_revision, result);
				}
				// The graph is reloaded on failure too, so the view shows whatever state the
				// client ended in.
				updateGraph();
			}
		}.execute();
	}

	private void deleteLocalDialog(final Collection<BlobID> revisionID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.vcs_do_you_really_want_to_delete_the_local_revisions_);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				deleteLocal(revisionID);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void deleteRemoteDialog(final Collection<BlobID> revisionID) {
		// A selection that includes the working copy is refused as a whole, and nothing is
		// deleted.
		if(revisionID.contains(BlobID.ZERO)){
			Toast.makeText(this, R.string.vcs_cannot_do_this_on_the_working_copy,Toast.LENGTH_LONG).show();
		}else{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.vcs_do_you_really_want_to_delete_the_remote_revisions_);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					deleteRemote(revisionID);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	
	private void deleteLocal(final Collection<BlobID> revisionID) {
		final Client client = getClient();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					Collection<BlobID> revs = revisionID; 
					// Runs on a background thread; documentID is read from the activity field when
					// this runs, not captured when the task was created.
					client.removeRevisionsLocally(documentID, revs);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception result) {
				if (result != null) {
					printError(R.string.vcs_could_not_delete_revisions,result);
				}
				updateGraph();
			}
		}.execute();
	}


	protected void deleteRemote(final Collection<BlobID> mrevisionID) {
		final Collection<BlobID> revisionID = mrevisionID; 
		final Client client = getClient();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					client.removeRevisionsRemote(documentID, revisionID);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception result) {
				if (result != null) {
					printError(R.string.vcs_could_not_delete_revisions,result);
				}
				
				updateGraph();
			}
		}.execute();
	}

	private void merge() {
		Collection<BlobID> revs = view.getSelected();
		// With nothing selected it falls back to the graph's heads, so two diverging heads can be
		// merged without selecting them.
		if (revs.size() == 0) {
			revs = view.graph.getHeads();
		}

		// Exactly two revisions are required; ra and rb follow the collection's iteration order,
		// which the user does not choose.
		if (revs.size() == 2) {
			Iterator<BlobID> it = revs.iterator();
			BlobID ra = it.next();
			BlobID rb = it.next();
			merge(ra, rb);
		} else {
			Toast.makeText(this, R.string.vcs_select_2_revisions, Toast.LENGTH_LONG).show();
		}
	}

	private void merge(BlobID ra, BlobID rb) {
		// Get a common ancestor to the two revisions
		
		if (ra.equals(BlobID.ZERO) || rb.equals(BlobID.ZERO)) {
			// A side that is the working copy must be committed before it can be merged.
			Toast.makeText(this, R.string.vcs_commit_required, Toast.LENGTH_LONG).show();
		} else {
			RevisionGraph g = view.getGraph();
			// A three-way merge needs a shared ancestor as its base; without one no merge activity
			// is started.
			BlobID rroot = g.getOneCommonAncestor(ra, rb);
			if (rroot == null) {
				Toast.makeText(this, R.string.vcs_no_common_ancestor_cannot_do_3_way_merge,	Toast.LENGTH_LONG).show();
			} else {
				MergeActivityData data = new MergeActivityData();
				// The document, the base and both sides travel to MergeActivity as a single extra
				// under "DATA".
				data.setToMerge(documentID, rroot, ra, rb);
				Intent i = new Intent();
				i.putExtra("DATA", data);
				i.setClass(this, MergeActivity.class);
				startActivity(i);
			}
		}
	}

	public void commit() {

		//Check that commit author is set!
		try {
			// checkAuthorSelected is evaluated first and short-circuits, so nothing is committed
			// unless it returns true; a false result from commitChangesLocally means there was
			// nothing to commit. This runs on the calling UI thread, unlike the other operations.
			if(AUtil.checkAuthorSelected(this, getClient()) && !getClient().commitChangesLocally(documentID)){
				Toast.makeText(this, R.string.vcs_the_document_contains_no_changes_to_commit,Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			printError(R.string.vcs_could_not_commit_document,e);
		}

		// Reloaded in every case, including an error or a refused commit.
		updateGraph();
	}





	private class LoadDocumentTask extends
	AsyncTask<DocumentID, Void, Exception> {
		/**
		 * A fresh graph for each task; it is filled in doInBackground and handed to the view in
		 * onPostExecute.
		 */
		RevisionGraph graph = new RevisionGraph(); // output

		private Client client; // input

		public LoadDocumentTask(Client client) {
			this.client = client;
		}

		@Override
		protected Exception doInBackground(DocumentID... params) {
			try {
				DocumentID id = params[0];
				// load all revisions and their metadata
				graph.getNodesForDocument(client, id);

			} catch (IOException e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception e) {
			// The graph is set even when loading failed, so the view may show an incomplete graph
			// alongside the error toast.
			view.setGraph(graph);
			if (e != null)
				Toast.makeText(VersionGraphActivity.this,
						R.string.server_connection_error, Toast.LENGTH_LONG)
						.show();
		}
	}


	@Override
	public void clientEvent(final ClientEvent event) {
		// Posted to the UI thread because updateGraph starts an AsyncTask, which must be executed
		// there; event types other than ClientEventDocumentsChanged are ignored.
		runOnUiThread(new Runnable() {
			public void run() {
				if (event instanceof ClientEventDocumentsChanged) {
					updateGraph();
				}
			}
		});
	}


	private void printError(int id, Exception e){
		// Prefixes the exception message with the localized text of the given resource, in the
		// form "text: message".
		Toast.makeText(this, getResources().getText(id)+": "+e.getMessage(),Toast.LENGTH_LONG).show();
		e.printStackTrace();
	}
	
	
	
}
