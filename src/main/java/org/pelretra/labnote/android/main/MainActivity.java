/*
 * Main screen with six action-bar tabs, each swapping its own fragment into a shared container,
 * plus a button that shows the connected server and opens server selection. onCreate builds the
 * tabs, restores the selected tab and search settings from saved state, registers this activity
 * for client events, and opens the intro/license screen until a license is accepted. onDestroy
 * undoes the registration. Client events are posted to the UI thread, where a connection change
 * may show an error toast and always refreshes the server button. The printError helpers turn
 * known server exception types into short toast messages.
 */
package org.pelretra.labnote.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.ServerlightFragment;
import org.pelretra.labnote.android.document.DocumentListFragment;
import org.pelretra.labnote.android.document.search.SearchSettings;
import org.pelretra.labnote.android.gift.GiftFragment;
import org.pelretra.labnote.android.introwizard.IntroLicenseActivity;
import org.pelretra.labnote.android.lims.overview.LimsOverviewFragment;
import org.pelretra.labnote.android.notifications.NotificationsListFragment;
import org.pelretra.labnote.android.serverconn.SelectServerActivity;
import org.pelretra.labnote.android.userprof.UserProfilesFragment;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.exception.UnsupportedMessageException;

/**
 * The Main Activity that displays the overview (documents list, notifications
 * etc.)
 */
public class MainActivity extends SherlockFragmentActivity implements ClientEventListener {
	/* Data */
	private Button bServer;

	private ActionBar actionbar;
	/**
	 * Written under the key "SEARCH" in onSaveInstanceState and read back in onCreate.
	 */
	public SearchSettings searchSettings = new SearchSettings();

	private Client getClient() {
		return ((LabnoteApplication) getApplication()).client;
	}

	/* Initial GUI setup */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		/* Tabs */
		setContentView(R.layout.maintabs);
		// The button's text is set by updateServerButton from the current connection.
		bServer = (Button) findViewById(R.id.buttonServer);
		bServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SelectServerActivity.class);
				startActivity(intent);
			}
		});
		updateServerButton();

		this.actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionbar.setDisplayShowTitleEnabled(true);

		ActionBar.Tab tabDoc = actionbar.newTab().setText(R.string.documents).setIcon(R.drawable.fugue_documents);
		ActionBar.Tab tabNotification = actionbar.newTab().setText(R.string.notifications).setIcon(R.drawable.fugue_notifications);
		ActionBar.Tab tabLIMS = actionbar.newTab().setText(R.string.database).setIcon(R.drawable.fugue_tables);
		ActionBar.Tab tabProfiles = actionbar.newTab().setText(R.string.user_profiles).setIcon(R.drawable.silk_user_group);
		ActionBar.Tab tabServerlight = actionbar.newTab().setText(R.string.share).setIcon(R.drawable.fugue_server_network);
		ActionBar.Tab tabGift = actionbar.newTab().setText("Gift").setIcon(R.drawable.jh_gift);
		// Each fragment is created once per onCreate and reused by its listener every time its tab
		// is selected.
		Fragment fragmentDoc = new DocumentListFragment();
		Fragment fragmentNotification = NotificationsListFragment.init();
		Fragment fragmentLIMS = LimsOverviewFragment.init();
		Fragment fragmentProfiles = new UserProfilesFragment();
		Fragment fragmentServerlight = new ServerlightFragment();
		Fragment fragmentGift = new GiftFragment();

		tabDoc.setTabListener(new MyTabsListener(fragmentDoc));
		tabNotification.setTabListener(new MyTabsListener(fragmentNotification));
		tabLIMS.setTabListener(new MyTabsListener(fragmentLIMS));
		tabProfiles.setTabListener(new MyTabsListener(fragmentProfiles));
		tabServerlight.setTabListener(new MyTabsListener(fragmentServerlight));
		tabGift.setTabListener(new MyTabsListener(fragmentGift));

		// The order of these calls fixes the tab positions 0 to 5 that "CURRENTTAB" stores. The
		// first tab added becomes selected, so Documents shows by default.
		this.actionbar.addTab(tabDoc);
		this.actionbar.addTab(tabNotification);
		this.actionbar.addTab(tabLIMS);
		this.actionbar.addTab(tabProfiles);
		this.actionbar.addTab(tabServerlight);
		this.actionbar.addTab(tabGift);

		/* Restore GUI */
		if (savedInstanceState != null) {
			// Restores the position saved in onSaveInstanceState. getInt returns 0 when the key is
			// absent, which selects the documents tab.
			int tabIndex = savedInstanceState.getInt("CURRENTTAB");
			this.actionbar.selectTab(this.actionbar.getTabAt(tabIndex));
			// Replaces the default object when the bundle has one.
			if (savedInstanceState.containsKey("SEARCH"))
				this.searchSettings = (SearchSettings) savedInstanceState.getSerializable("SEARCH");
		}

		/* register for client events */
		getClient().registerDocumentListListener(this);

		/* Show intro and license if no license is accepted */
		if (!IntroLicenseActivity.licenseAccepted(this.getApplication())) {
			// Opens the intro and license screen on top of this activity.
			Intent intent = new Intent();
			intent.setClass(this, IntroLicenseActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the client stops calling into this activity
		// once it is destroyed.
		getClient().unregisterDocumentListListener(this);
		super.onDestroy();
	}

	/* Tabs handling */
	private class MyTabsListener implements ActionBar.TabListener {
		/**
		 * The fragment this tab shows; the same instance is put back on each selection.
		 */
		public Fragment fragment;

		public MyTabsListener(Fragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Replaces whatever the container holds with this tab's fragment; the action bar commits
		 * the transaction.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.replace(R.id.fragment_container, fragment);
		}

		/**
		 * Nothing to undo here, because the next tab's replace removes this fragment.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	/* Helpers */
	private void updateServerButton() {
		// A null connection means there is no server, so the button offers to connect.
		ClientToServerConnection conn = getClient().conn;
		if (conn == null) {
			this.bServer.setText(R.string.conn_connectToServer);
		} else {
			this.bServer.setText("Server: " + conn.bookmark.servername);
		}
	}

	/* Events */

	public void clientEvent(final ClientEvent event) {
		// UI changes must happen on the main thread, so the event is handled there.
		this.runOnUiThread(new Runnable() {
			public void run() {
				/* Connection changed: Update connection button */
				if (event instanceof ClientEventConnectionChanged) {
					// A null exception means there is no failure to report. The button is still
					// refreshed below.
					IOException exception = ((ClientEventConnectionChanged) event).getException();
					if (exception != null) {
						if (exception instanceof BadPasswordException) {
							Toast.makeText(getBaseContext(), R.string.err_wrong_password, Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(getBaseContext(), R.string.err_failed_to_connect, Toast.LENGTH_LONG).show();
						}
					}
					updateServerButton();
				}
			}
		});
	}

	/* Notifications */
	public void printError(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}

	public void printError(String text, IOException e) {
		// Starts from the exception's own message. Three exception types replace it with a fixed
		// text.
		String etext = e.getMessage();
		if (e instanceof PermissionDeniedException) {
			etext = "Permission denied";
		}
		// For example, ServerErrorException gives "Internal server error" with no stack trace.
		// PermissionDeniedException gives "Permission denied", and because it reaches the final
		// else it also prints its trace.
		if (e instanceof UnsupportedMessageException) {
			etext = "Unsupported message to server";
		}
		else if (e instanceof ServerErrorException) {
			etext = "Internal server error";
		}
		else {
			e.printStackTrace();
		}
		// For example, text "Save failed" with a ServerErrorException shows "Save failed: Internal
		// server error".
		printError(text + ": " + etext);
	}

	/* Menu, saving */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("CURRENTTAB", this.actionbar.getSelectedTab().getPosition());
		outState.putSerializable("SEARCH", this.searchSettings);
	}
}
