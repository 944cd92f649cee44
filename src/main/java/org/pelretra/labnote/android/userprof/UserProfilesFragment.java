/*
 * Shows the user's author profiles as a list of header rows. The list merges profiles stored
 * locally with the IDs the server reports, and lets the user make a profile current, delete it,
 * upload it or download it. updateListOfProfiles() starts a RetrieveAuthorsListTask that gathers
 * both sources off the UI thread, then calls the three-argument overload to rebuild the rows. Each
 * action, the return from the new-profile screen and each connection-change event end in another
 * refresh. The shared Client is fetched from the application object on every use; the fragment
 * registers as its listener in onCreateView and unregisters in onDestroyView.
 */
package org.pelretra.labnote.android.userprof;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.util.HashSet;
import java.util.TreeMap;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.ProfileUploadSettings;

public class UserProfilesFragment extends SherlockFragment implements
		ClientEventListener {
	private View rootView;
	/**
	 * Request code passed to startActivityForResult for the new-profile screen and matched again
	 * in onActivityResult.
	 */
	protected static final int REQUEST_NEWUSER = 666;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.userprofiles, container, false);
		setHasOptionsMenu(true);
		// The first fill is asynchronous, so the list layout stays empty until the retrieval task
		// posts its result.
		updateListOfProfiles();
		// Undone in onDestroyView, so the client stops calling into this fragment once its views
		// are gone.
		getclient().registerDocumentListListener(this);

		Button bNewProfile = (Button) rootView.findViewById(R.id.bUserprofNew);
		bNewProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), NewUserProfileActivity.class);
				startActivityForResult(intent, REQUEST_NEWUSER);
			}
		});

		return rootView;
	}

	private Client getclient() {
		// Dereferences getActivity(), so it works only while the fragment is attached.
		return ((LabnoteApplication) getActivity().getApplication()).client;
	}

	public void updateListOfProfiles() {
		// The work runs off the UI thread; the result comes back through onPostExecute, which
		// calls the overload below.
		new RetrieveAuthorsListTask(getclient()).execute(new Void[] {});
	}

	/**
	 * 
	 * @param authors
	 *            profiles that can be shown, are either on the server or locally
	 *            available
	 * @param atLocal
	 *            subset of authors, indicates which authors are (also) locally
	 *            available
	 * @param atServer
	 *            subset of authors, indicates which authors are (also)
	 *            available at the server
	 */
	public void updateListOfProfiles(TreeMap<AuthorID, AuthorProfile> authors,
			HashSet<AuthorID> atLocal, HashSet<AuthorID> atServer) {
		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutUserProf);
		// The list is rebuilt from scratch on every refresh, so repeated refreshes do not
		// duplicate rows.
		layout.removeAllViews();

		// TreeMap iteration gives the rows in AuthorID key order.
		for (final AuthorID id : authors.keySet()) {
			final AuthorProfile info = authors.get(id);

			// isThis marks the row of the current profile and stays false when no current profile
			// is set.
			boolean isThis = false;
			if (getclient().getCurrentUserProfile() != null)
				isThis = getclient().getCurrentUserProfile().authorID.equals(id);
			UserProfHeaderView userprofHeader = new UserProfHeaderView(
					getActivity());
			userprofHeader.setInfo(info, atLocal.contains(id),
					atServer.contains(id), isThis);
			layout.addView(userprofHeader);
			// Every row gets the context menu; onCreateContextMenu inflates it for any
			// UserProfHeaderView.
			registerForContextMenu(userprofHeader);
			// Only locally stored profiles can be made current by tapping; server-only rows hold
			// just an ID and get no click listener.
			if (atLocal.contains(id))
				userprofHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getclient().setCurrentUserProfile(info);
					}
				});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof UserProfHeaderView) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.context_userprof, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;

		// The profile ID for the chosen action comes from the menu info that the header row
		// supplies.
		UserProfHeaderView.ContextMenuInfoDoc info = (UserProfHeaderView.ContextMenuInfoDoc) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menuUserProfDelete:
			deleteProfileLocally(info.ai.authorID);
			break;
		case R.id.menuUserProfUpload:
			uploadProfile(info.ai.authorID);
			break;
		case R.id.menuUserProfDownload:
			downloadProfile(info.ai.authorID);
			break;
		default:
			// Items not handled here go to the superclass, and its return value is passed on.
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	private void deleteProfileLocally(AuthorID id) {
		try {
			getclient().deleteProfile(id);
			// The list is refreshed only on success; on IOException it is left as it was and a
			// toast is shown.
			updateListOfProfiles();
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Error deleting profile",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	/**
	 * checks whether the profile is stored locally
	 */
	private boolean checkStoredLocally(AuthorID id) {
		boolean ok = true;
		// A null lookup means the profile exists only on the server.
		if (getclient().authorStorage.getProfile(id) == null) {
			Toast.makeText(getActivity(), R.string.userprof_notlocal,
					Toast.LENGTH_LONG).show();
			ok = false;
		}
		return ok;
	}

	private boolean checkConnected() {
		boolean ok = true;
		// A null conn counts as not connected, whereas the retrieval task asks connectionReady()
		// instead.
		if (getclient().conn == null) {
			Toast.makeText(getActivity(), R.string.conn_not_connected,
					Toast.LENGTH_LONG).show();
			ok = false;
		}
		return ok;
	}

	public void uploadProfile(AuthorID id) {
		// Short-circuit order: when not connected, the local check and its toast are skipped, so
		// at most one toast appears.
		if (checkConnected() == false || checkStoredLocally(id) == false)
			return;
		// Every upload sends the favourites and both keys along with the profile.
		ProfileUploadSettings settings = new ProfileUploadSettings();
		settings.favourites = true;
		settings.publicKey = true;
		settings.privateKey = true;
		AuthorProfile prof = getclient().authorStorage.getProfile(id);
		new UploadAuthorTask(getclient(), settings, prof).execute(new Void[] {});
	}

	public void downloadProfile(AuthorID id) {
		if (checkConnected() == false)
			return;
		new DownloadAuthorTask(getclient(), id).execute(new Void[] {});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so the list refreshes however the new-profile screen ended.
		if (requestCode == REQUEST_NEWUSER) {
			updateListOfProfiles();
		}
	}

	@Override
	public void clientEvent(final ClientEvent event) {
		// Runs on the UI thread, so the view rebuild and the new AsyncTask are started from there;
		// only connection changes trigger a refresh.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (event instanceof ClientEventConnectionChanged) {
					updateListOfProfiles();
				}
			};
		});

	}

	private class RetrieveAuthorsListTask extends
			AsyncTask<Void, Void, Throwable> {

		/**
		 * Filled in doInBackground and read in onPostExecute on the UI thread after the background
		 * work finishes.
		 */
		private TreeMap<AuthorID, AuthorProfile> authors = new TreeMap<AuthorID, AuthorProfile>();
		private HashSet<AuthorID> atLocal = new HashSet<AuthorID>();
		private HashSet<AuthorID> atServer = new HashSet<AuthorID>();
		private Client client;

		public RetrieveAuthorsListTask(Client client) {
			this.client = client;
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			for (AuthorProfile e : client.authorStorage.getAllAuthorProfiles()) {
				authors.put(e.authorID, e);
			}
			// Taken before any server IDs are merged, so atLocal holds exactly the locally stored
			// IDs.
			atLocal.addAll(authors.keySet());

			try {
				if (client.connectionReady()) {
					atServer.addAll(client.conn.getProfileList());
					for (AuthorID id : atServer) {
						// A local entry wins when an ID is on both sides; server-only IDs get a
						// profile holding just the ID. Example: local {A,B} and server {B,C} give
						// authors {A,B,C}, atLocal {A,B}, atServer {B,C}, with C as an ID-only
						// profile.
						if (authors.containsKey(id) == false) {
							AuthorProfile prof = new AuthorProfile();
							prof.authorID = id;
							authors.put(id, prof);
						}
					}
				}
			} catch (IOException e) {
				// onPostExecute still runs after a failure and shows whatever was gathered before
				// it.
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Throwable result) {
			// The fragment was detached while the task ran, so there are no views to update.
			if (getActivity() == null)
				return;
			updateListOfProfiles(authors, atLocal, atServer);
		}
	}

	private class DownloadAuthorTask extends AsyncTask<Void, Void, Throwable> {

		Client client;
		AuthorID id;

		public DownloadAuthorTask(Client client, AuthorID id) {
			this.client = client;
			this.id = id;
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			try {
				AuthorProfile prof = client.conn.downloadProfile(id);
				// A null download is turned into an IOException so it reaches the same toast path
				// as other failures.
				if (prof == null)
					throw new IOException("Profile does not exist");
				client.authorStorage.updateAuthor(prof);
				// Called after storing, so the client's listeners learn that the profile set
				// changed.
				client.signalProfilesChanged();
			} catch (IOException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Throwable e) {
			if (getActivity() == null)
				return;
			if (e != null)
				Toast.makeText(getActivity(),
						"Failed to download profile: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			// Refreshes on both success and failure.
			updateListOfProfiles();
		}
	}

	private class UploadAuthorTask extends AsyncTask<Void, Void, Throwable> {

		Client client;
		AuthorProfile prof;
		ProfileUploadSettings settings;

		public UploadAuthorTask(Client client, ProfileUploadSettings settings,
				AuthorProfile prof) {
			this.client = client;
			this.prof = prof;
			this.settings = settings;
		}

		@Override
		protected Throwable doInBackground(Void... params) {
			try {
				client.conn.uploadProfile(prof, settings);
			} catch (IOException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Throwable e) {
			if (getActivity() == null)
				return;
			if (e != null)
				Toast.makeText(getActivity(),
						"Failed to upload profile: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			updateListOfProfiles();
		}
	}

	@Override
	public void onDestroyView() {
		getclient().unregisterDocumentListListener(this);
		super.onDestroyView();
	}

}
