/*
 * Screen for creating a new author profile. The user enters a name, an email and the password
 * twice, and a progress bar rates the password's strength as it is typed. The create button
 * validates the input, makes a key of the default type and generates its key pair from the author
 * ID and password. It then stores the profile through the application's Client, makes it the
 * current profile and closes the screen. Validation failures and creation errors appear as toasts
 * and leave the screen open.
 */
package org.pelretra.labnote.android.userprof;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.util.PasswordCheckUtil;

public class NewUserProfileActivity extends Activity{

	private EditText tfName;
	private EditText tfEmail;
	private EditText tfPassword;
	private EditText tfPassword2;
	private ProgressBar pbPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuser);
		
		tfName = (EditText) findViewById(R.id.tfNewUserName);
		tfEmail = (EditText) findViewById(R.id.tfNewUserEmail);
		tfPassword = (EditText) findViewById(R.id.tfNewUserPassword);
		tfPassword2 = (EditText) findViewById(R.id.tfNewUserPassword2);
		pbPassword = (ProgressBar) findViewById(R.id.pbNewUserPassword);
		Button bCreate = (Button) findViewById(R.id.bNewUserCreate);
		
		bCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createUser();
			}
		});

		tfPassword.addTextChangedListener(new TextWatcher(){
			public void update(){
				// ratePassword's result is scaled by 100 and truncated, so a rating of 0.634 gives
				// progress 63.
				pbPassword.setMax(100);
				pbPassword.setProgress((int)(100*PasswordCheckUtil.ratePassword(tfPassword.getEditableText().toString())));
				pbPassword.invalidate();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The whole text is re-rated on every call, so running update from both callbacks
				// gives the same result.
				update();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//do nothing
			}
			@Override
			public void afterTextChanged(Editable s) {
				update();
			}
		});

	}
	
	/**
	 * The checks run in order: mismatch, then empty password, then email format. Only the first
	 * one that fails is reported.
	 */
	public void createUser() {
		Client client = getClient();
		AuthorProfile ai = new AuthorProfile();

		ai.authorID = new AuthorID(tfName.getText().toString(), tfEmail.getText().toString());
		String password1 = tfPassword.getText().toString();
		String password2 = tfPassword2.getText().toString();

		//Do some basic checks on the input fields
		if(!password1.equals(password2)){
			Toast.makeText(getBaseContext(), 
					R.string.auth_password_mismatch, 
					Toast.LENGTH_LONG).show();

		}else if(password1.length()==0){
			// This is reached only when both fields match, so both fields are empty here.
			Toast.makeText(getBaseContext(), 
					R.string.auth_no_password, 
					Toast.LENGTH_LONG).show();

		}else if(!LabnoteUtil.isEmailValid(ai.authorID.getEmail())){
			Toast.makeText(getBaseContext(), 
					R.string.auth_invalid_email, 
					Toast.LENGTH_LONG).show();

		}else{

			//Create a new key pair and store the author profile
			try {
				// The key must be created and filled before storeProfile so that the stored
				// profile carries it.
				ai.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
				ai.key.generateKeyPair(ai.authorID, password1);

				// The profile is stored first and only then made the current profile.
				client.storeProfile(ai);
				client.setCurrentUserProfile(ai);

				Toast.makeText(getBaseContext(), 
						R.string.userprof_created, 
						Toast.LENGTH_LONG).show();

			} catch (Exception e1) {
				Toast.makeText(getBaseContext(), 
						"Could not create author: "+e1.getMessage(), 
						Toast.LENGTH_LONG).show();
				e1.printStackTrace();
				// Returning here skips finish(), so the user stays on the form and can try again.
				return;
			} 

			//Done
			finish();
		}
	}

	/**
	 * The cast requires the app's Application object to be a LabnoteApplication.
	 */
	private Client getClient(){
		return ((LabnoteApplication)getApplication()).client;
	}

	
}
