/*
 * Lets the user pick a date and a time for a LimsAttributeValueTime held in a TypeActivityData,
 * and hands it back as the activity result. The incoming value comes from saved state on
 * re-creation, otherwise from the "TYPEDATA" intent extra. setTime copies its milliseconds into
 * the two pickers, and getTime builds a new value from them, which both OK and onSaveInstanceState
 * store under that same key. Cancel returns RESULT_CANCELED with no data.
 */
package org.pelretra.labnote.android.smallutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

public class DateTimeActivity extends Activity {

	private Button bOK;
	private Button bCancel;
	
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * The container received at start and returned on OK; getTime replaces its typedata in place,
	 * so the caller gets back the same container object.
	 */
	private TypeActivityData setting; 
		
    public DateTimeActivity() {
    	this.setting = new TypeActivityData();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_datetime);

        bOK = (Button)findViewById(R.id.bDatetimeOK);
        bCancel = (Button)findViewById(R.id.bDatetimeCancel);
    	
    	datePicker = (DatePicker)findViewById(R.id.datetimeViewDate);
    	timePicker = (TimePicker)findViewById(R.id.datetimeViewTime);
        
        bOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent();
				i.putExtra("TYPEDATA", getTime());
				setResult(RESULT_OK, i);
				finish();
			}
        });
        bCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent();
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
		
        // Saved state is read first, so a re-created screen keeps the user's edits rather than the
        // caller's original time; with no saved state and no extras the activity throws instead of
        // starting.
        if (savedInstanceState != null) {
          	this.setting= (TypeActivityData)savedInstanceState.getSerializable("TYPEDATA");
        } else {
           Bundle extras = this.getIntent().getExtras();
           if (extras != null) {
         	  this.setting= (TypeActivityData)extras.getSerializable("TYPEDATA");
           } else {
         	  throw new RuntimeException("Expects a setting in the intent");
           }
        }
        
        // Runs after the pickers are looked up because setTime writes into them; typedata must be
        // a LimsAttributeValueTime or the cast in setTime fails.
        setTime(this.setting);
    }

	private void setTime(TypeActivityData dur) {
		LimsAttributeValueTime value=((LimsAttributeValueTime)dur.typedata);
		// Calendar.getInstance uses the default time zone, so the pickers show local wall-clock
		// time for the stored epoch milliseconds.
		final Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(value.getValue());

    	// Calendar.MONTH and DatePicker months are both zero-based, so the month passes through
    	// unchanged.
    	datePicker.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
    	timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
    	timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}

	private TypeActivityData getTime() 
	{
		final Calendar cal=Calendar.getInstance();
		// Starting from epoch zero leaves seconds and milliseconds at zero, so the result is whole
		// minutes: picking 14:05 gives exactly 14:05:00.000 local time.
		cal.setTimeInMillis(0);
		
		cal.set(Calendar.YEAR, datePicker.getYear());
		cal.set(Calendar.MONTH, datePicker.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		
		cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
	
		setting.typedata=new LimsAttributeValueTime(cal.getTimeInMillis());
		return setting;
	}

 	@Override
 	protected void onPause() {
 		super.onPause();
 	}
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saves what the pickers show now, not the value first received.
      outState.putSerializable("TYPEDATA", this.getTime());
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return true;
    }

}
