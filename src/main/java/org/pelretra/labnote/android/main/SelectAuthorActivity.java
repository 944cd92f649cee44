/*
 * Lets the user pick authors. The list starts with the authors whose profiles are stored locally
 * and shows them at once. When a connection is ready, a background task fetches the server's
 * profile list and merges it in. The TreeSet keeps the entries sorted and without duplicates, so
 * an author known both locally and on the server appears once.
 */
package org.pelretra.labnote.android.main;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 * An Activity that allows the user to select one (or more) author from a list
 * of all available authors.
 */
@SuppressLint("ViewConstructor")
public class SelectAuthorActivity extends SelectListActivity<AuthorID> {
	/**
	 * Shared between onCreate and the task's onPostExecute, which both add to it and then refresh
	 * the list.
	 */
	private TreeSet<AuthorID> authors = new TreeSet<AuthorID>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GET ALL AUTHORS
		Client client = getApp().client;
		for (AuthorProfile a : client.authorStorage.getAllAuthorProfiles()) {
			authors.add(a.authorID);
		}
		updateAvailableItems();

		// Skips the network request when offline; the local profiles stay the only entries.
		if (client.connectionReady())
			new GetAuthorsTask(getApp().client).execute();
	}

	@Override
	public Set<AuthorID> getAvailableItems() {
		return authors;
	}

	private class GetAuthorsTask extends AsyncTask<Void, Void, Set<AuthorID>> {
		Client client;

		public GetAuthorsTask(Client client) {
			this.client = client;
		}

		/**
		 * Runs off the UI thread and returns null when the request fails.
		 */
		@Override
		protected Set<AuthorID> doInBackground(Void... params) {
			TreeSet<AuthorID> set;
			try {
				set = new TreeSet<AuthorID>();
				if (client.connectionReady())
					set.addAll(client.conn.getProfileList());
			} catch (IOException e) {
				e.printStackTrace();
				set = null;
			}
			return set;
		}

		@Override
		protected void onPostExecute(Set<AuthorID> result) {
			// A null result from a failed request leaves the list unchanged.
			if (result != null) {
				/* Request done, set items */
				authors.addAll(result);
				updateAvailableItems();
			}
		}
	}
}
