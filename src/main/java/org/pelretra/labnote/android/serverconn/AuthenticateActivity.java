/*
 * Shows a login form for one server bookmark and turns the chosen entry into authentication data
 * for the application. onCreate takes the bookmark from saved state or from the launching intent
 * and fills in the user and password. It shows only the rows for the methods the application
 * reports: signing with an author key, or a user password. Pressing connect copies the fields back
 * into the bookmark, updates any stored bookmark with the same host and port, and builds crypto,
 * challenge or plain-password data. Every call to finish hands retData to the application, and
 * retData is null until connect has built something.
 */
package org.pelretra.labnote.android.serverconn;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;

public class AuthenticateActivity extends Activity {

	private ServerBookmark bookmark;
	private TableLayout tableTotal;
	private RadioButton rbUser;
	private RadioButton rbAuthor;
	private TextView tfUser;
	private TextView tfPass;
	private Spinner spAuthor;
	/**
	 * Author ID strings of the profiles that hold a secret key. The spinner adapter is backed by
	 * this list, so a spinner position is an index into it.
	 */
	private final LinkedList<String> profiles = new LinkedList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Stays null until a connect press builds auth data. finish reads it.
	 */
	private AuthData retData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.enteruserpass);                
		
		// Read the bookmark
		if (savedInstanceState != null) {
			bookmark = (ServerBookmark) savedInstanceState.getSerializable("BOOKMARK");
		}
		else {
			Bundle extras = getIntent().getExtras();
			// Without extras there is no bookmark to work on, so creation fails at once.
			if (extras == null) {				
				throw new RuntimeException("Expects a bookmark in the intent");
			}
			bookmark = (ServerBookmark) getIntent().getSerializableExtra("BOOKMARK");
		}
		
		// Fill the user field
        tfUser = (TextView) findViewById(R.id.tfConnectUser);
        tfPass = (TextView) findViewById(R.id.tfConnectPassword);
        tfUser.setText(bookmark.user);
        if (bookmark.pass != null) tfPass.setText(bookmark.pass+"");
        
        final CheckBox cbSavePass = (CheckBox) findViewById(R.id.cbConnectStorePassword);
        cbSavePass.setChecked(bookmark.pass != null);
        
        rbUser = (RadioButton) findViewById(R.id.rbAuthenticateUser);
        rbAuthor = (RadioButton) findViewById(R.id.rbAuthenticateAuthor);
        TableRow trUser = (TableRow) findViewById(R.id.trAuthenticateUser);
        TableRow trAuthor = (TableRow) findViewById(R.id.trAuthenticateAuthor);

        // The two radio buttons are kept mutually exclusive by these listeners, not by a group.
        rbAuthor.setOnCheckedChangeListener(listenerAuthor);
        rbUser.setOnCheckedChangeListener(listenerUser);
        
        LabnoteApplication labnoteApp = getLabnoteApplication();
        Set<AuthMethod> methods = labnoteApp.getAuthMethods();
        final long challenge = labnoteApp.getAuthChallenge();
        boolean supportsAuthor = methods.contains(AuthMethod.CRYPTOKEY);
        boolean supportsUser = methods.contains(AuthMethod.USERCHALLENGEPASSWORD) || methods.contains(AuthMethod.USERPLAINPASSWORD);

        // If it is not supported, we disable it
        tableTotal = (TableLayout) findViewById(R.id.tableAuthenticateTable);
        // An unsupported method loses its whole row from the table, so it cannot be chosen.
        if (!supportsAuthor) { trAuthor.setVisibility(RadioButton.INVISIBLE); tableTotal.removeView(trAuthor); }
        if (!supportsUser)   { trUser.setVisibility(RadioButton.INVISIBLE); tableTotal.removeView(trUser); }
        
        // User mode is preselected only when it is supported and a user name is already filled in.
        // Otherwise author mode is preselected if supported. If neither applies, nothing is
        // checked, and connect takes the password branch.
        if (supportsUser && !tfUser.getText().toString().equals(""))
            rbUser.setChecked(true);
        else
            if (supportsAuthor)
                rbAuthor.setChecked(true);
		
		// Setup the available author field
        spAuthor = (Spinner) findViewById(R.id.spAuthenticateAuthor);
		// The adapter exists only in this case. updateAvailableAuthors uses it, so it must not run
		// when author signing is unsupported.
		if (supportsAuthor) {			
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, profiles);
			spAuthor.setAdapter(adapter);
			updateAvailableAuthors();
		}
		
		// Listeners to the onTouch event to change the active radio-button
		if (supportsUser) {
		    // Touching a field switches the radio selection. Returning false lets normal touch
		    // handling, such as focus and typing, go on.
		    tfUser.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    rbUser.setChecked(true);
                    return false;
                }
            });
		}
		
		if (supportsAuthor) {
	        spAuthor.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                rbAuthor.setChecked(true);
	                return false;
	            }
	        });
		}
			        
        // Buttons		    			
		Button bConnect = (Button) findViewById(R.id.bConnectConnect);
		
		bConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				LabnoteApplication app = getLabnoteApplication();
				
				// Must run first, because the matching and the auth data below read the typed
				// values from the bookmark.
				storeDataInBookmark();
				for (ServerBookmark b : app.client.serverBookmarks) {
					// Bookmarks match on host and port. The user name is always copied. The
					// password is kept only when the save box is checked, and the config is
					// written once for each match.
					if (b.host.equals(bookmark.host) && b.port == bookmark.port) {
						b.user = bookmark.user;
						if (cbSavePass.isChecked()) b.pass = bookmark.pass;
						else b.pass = null;
						
						app.client.storeClientConfig();
					}
				}

				if (rbAuthor.isChecked()) {
				    AuthorProfile ai = getSelectedAuthor();
				    AuthDataCrypto authData = new AuthDataCrypto();
				    authData.challenge = challenge;
				    try {
                        // The password field is passed to sign together with the chosen profile.
                        // No selected author, or a false result, shows the invalid-password toast
                        // and keeps the activity open.
                        if (ai != null && authData.sign(ai, bookmark.pass)) {
                            retData = authData;
                            finish();
                        }
                        else {
                            printError(getResources().getText(R.string.auth_invalid_password).toString());
                        }
                    } catch (IOException e) {
                        printError("Error occured when signing", e);
                    }
				}
				else {				    
                    // The challenge form is preferred when either challenge method is offered. If
                    // neither password method is offered, retData is left unchanged and finish
                    // still runs.
                    if (methods.contains(AuthMethod.USERCHALLENGEPASSWORD) || methods.contains(AuthMethod.CHALLENGEPASSWORD)) {
                        AuthDataUserPasswordChallenge data = new AuthDataUserPasswordChallenge();
                        data.setChallenge(challenge);
                        data.setUserPass(bookmark.user, bookmark.pass);
                        retData = data;
                    }
                    else if (methods.contains(AuthMethod.USERPLAINPASSWORD)) {
                        AuthDataUserPasswordPlain data = new AuthDataUserPasswordPlain();
                        data.setUserPass(bookmark.user, bookmark.pass);
                        retData = data;
                    }
                    
                    finish();
				}				
			}
		});
		
	}
	
	@Override
	public void finish() {
	    // Put the new auth data
	    getLabnoteApplication().setAuthData(retData);
	    super.finish();
	}
	
	private void storeDataInBookmark() {
		bookmark.user = tfUser.getText().toString();
		bookmark.pass = tfPass.getText().toString();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are copied first, so the saved bookmark holds what the user typed, password
        // included.
        storeDataInBookmark();
        outState.putSerializable("BOOKMARK", bookmark);
    }
	
	/**
	 * The other button's listener is detached while it is unchecked, so its own handler does not
	 * fire, and then it is reattached.
	 */
	private CompoundButton.OnCheckedChangeListener listenerUser = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                rbAuthor.setOnCheckedChangeListener(null);
                rbAuthor.setChecked(false);
                rbAuthor.setOnCheckedChangeListener(listenerAuthor);
            }
        }
    };
    
    private CompoundButton.OnCheckedChangeListener listenerAuthor = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                rbUser.setOnCheckedChangeListener(null);
                rbUser.setChecked(false);
                rbUser.setOnCheckedChangeListener(listenerUser);
            }
        }
    };
	
	private LabnoteApplication getLabnoteApplication() {
		return (LabnoteApplication) getApplication();
	}
	
	/**
	 * A position of -1 means the spinner is empty, for example when no profile has a secret key. A
	 * string that parseID cannot read also yields null.
	 */
	private AuthorProfile getSelectedAuthor() {
		int position = spAuthor.getSelectedItemPosition();
		// Nothing selected (e.g. no author with a secret key available)
		if (position < 0) return null;
		AuthorID id = AuthorID.parseID(profiles.get(position));
		return id != null ? getLabnoteApplication().client.authorStorage.getProfile(id) : null;
	}
	
	/**
	 * Rebuilds the list in place and notifies the adapter, because the adapter is bound to this
	 * same list object. Afterwards it selects the current user's profile if that profile has a
	 * secret key. Otherwise the spinner keeps its default selection.
	 */
	private void updateAvailableAuthors() {
		Client client = getLabnoteApplication().client;
		profiles.clear();
		for (AuthorProfile ai : client.authorStorage.getAllAuthorProfiles()) {
			if (ai.key != null && ai.key.hasSecretKey()) profiles.add(ai.authorID.toString());
		}
		adapter.notifyDataSetChanged();
		
		// Select the current author
		AuthorProfile ai = client.getCurrentUserProfile();
		if (ai != null) {
			int i = profiles.indexOf(ai.authorID.toString());
			if (i >= 0) spAuthor.setSelection(i);
		}
	}
	
	public void printError(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Permission and server errors get localized text in place of the exception message. Any other
     * exception keeps its own message and has its stack trace printed.
     */
    public void printError(String text, Exception e) {

        String etext = e.getMessage();
        if (e instanceof PermissionDeniedException) etext = getResources().getText(R.string.err_permission_denied).toString();
        else if (e instanceof ServerErrorException) etext = getResources().getText(R.string.err_internal_server_error).toString();        
        else e.printStackTrace();
        
        Toast.makeText(getApplicationContext(), text + ": " + etext, Toast.LENGTH_LONG).show();
    }
	
}
