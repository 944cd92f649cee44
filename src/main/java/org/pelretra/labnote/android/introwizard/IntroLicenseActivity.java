/*
 * Shows the license text from a raw resource and records acceptance as the client setting
 * "licenseaccepted". The accept button writes the setting before calling finish(), so the later
 * onStop check passes. Rejecting ends the whole process through System.exit, and so does leaving
 * the screen any other way while the setting is absent. licenseAccepted lets other code test the
 * same setting without opening this screen.
 */
package org.pelretra.labnote.android.introwizard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;

public class IntroLicenseActivity extends Activity {
	
	/**
	 * Acceptance is judged only by the setting being present, so any non-null value counts, not
	 * just the "true" written by the accept button. The application object must be a
	 * LabnoteApplication or the cast fails.
	 */
	public static boolean licenseAccepted(Application appl) {
		LabnoteApplication appl2=(LabnoteApplication) appl;
		String val=appl2.client.getSetting("licenseaccepted");
		return val!=null;
	}
	
	
	private Button bOK, bCancel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_license);

        //find widgets
        bOK=(Button)findViewById(R.id.bLicenseAccept);
        bCancel=(Button)findViewById(R.id.bLicenseReject);
        TextView tvText=(TextView)findViewById(R.id.tvLicenseText);
		
		//fill license text	
		try {
			InputStream inputStream=getResources().openRawResource(R.raw.license);
			String licenseText=LabnoteUtil.readStreamToString(inputStream);
			inputStream.close();
			tvText.setText(licenseText);
		} catch (Exception e) {
			// A read failure crashes the activity rather than showing an empty or partial license.
			throw new RuntimeException(e); //error must not happen
		}
		
		bOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClient().setSetting("licenseaccepted", "true");
				finish();
			}
		});
		
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
    }
   
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return true; //no menu items accessible
    }
    
    @Override
    public void finish() {
    	super.finish();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// This runs after either button finishes the activity and also when the user leaves the
    	// screen; without stored acceptance the app process is terminated.
    	if (!licenseAccepted(getApplication())) {
    		System.exit(0);
    	}
    }
    
    private Client getClient() {
    	return ((LabnoteApplication)getApplication()).client;
    }
    
}
