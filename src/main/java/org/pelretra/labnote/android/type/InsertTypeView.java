package org.pelretra.labnote.android.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.smallutil.DateTimeActivity;
import org.pelretra.labnote.android.smallutil.ManualCountActivity;
import org.pelretra.labnote.android.smallutil.MapPositionActivity;
import org.pelretra.labnote.android.smallutil.TimerActivity;
import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

/**
 * This view adds an "insert" button, and connects it to the insert code of the typeview 
 */
public class InsertTypeView extends LinearLayout{

	private Button bMenu;

	public InsertTypeView(final Context context, AttributeSet attrs) {
		super(context,attrs);
				
		bMenu = new Button(context);
		bMenu.setText(R.string.insert);

		//Set layout orientation
		setOrientation(HORIZONTAL);

		//Add buttons
		addView(bMenu);
	}

	/**
	 * Call this in the activity in onCreate
	 */
	public void setup(final Activity activity){
		//Open context menu when button is pressed
		bMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openContextMenu(bMenu);
			}
		});
		activity.registerForContextMenu(bMenu);
	}

	/**
	 * Call this in the activity in onCreateContextMenu		
	 */
	public void handleContextMenu (final MenuInflater inflater, ContextMenu m, View v, ContextMenu.ContextMenuInfo ci) {
		if(v==bMenu)
			inflater.inflate(R.menu.insert_type, m);
	}

	/**
	 * Returns null for unhandled items. The caller starts the intent for a result, and
	 * handleActivityResult reads the reply.
	 */
	public Intent handleContextItemSelected(MenuItem i) {
		Intent intent = null;

		switch (i.getItemId()) {
		case R.id.edittext_time:
		{
			TypeActivityData setting = new TypeActivityData();
			// The time picker starts at the current time.
			setting.typedata = new LimsAttributeValueTime(System.currentTimeMillis());

			intent = new Intent(getContext(), DateTimeActivity.class);
			intent.putExtra(TypeActivityData.intentName,setting);
			break;
		}

		case R.id.edittext_duration:
		{
			TypeActivityData setting = new TypeActivityData();
			setting.typedata = new LimsAttributeValueDuration(0);

			intent = new Intent(getContext(), TimerActivity.class);
			intent.putExtra(TypeActivityData.intentName,setting);
			// Without this flag the timer runs as a stopwatch rather than letting the user set a
			// duration.
			intent.putExtra("SETMODE",(boolean)true);	//Ask setter to change the duration
			break;
		}

		case R.id.edittext_barcode:
		{
			TypeActivityData setting = new TypeActivityData();

			intent = new Intent(getContext(), CaptureActivity.class);
			intent.putExtra(TypeActivityData.intentName,setting);
			break;
		}

		case R.id.edittext_mapcoord:
		{
			// No TypeActivityData is sent here. The activity has to put one in the result itself,
			// or handleActivityResult logs it and returns null.
			intent = new Intent(getContext(), MapPositionActivity.class);
			break;
		}

		case R.id.edittext_manualcount:
		{
			intent = new Intent(getContext(), ManualCountActivity.class);
			break;
		}

		}
		
		return intent;
	}

	
	
	/**
	 * Call this in the activity in onActivityResult.
	 * Note that you can also use this view from other places; it just returns values back so feel free to do it at other times
	 */
	public List<LimsAttributeValue> handleActivityResult (int request, int result, Intent datareturn) {
		// Returns null when the result was cancelled or did not carry a TypeActivityData. Callers
		// must check for this.
		if(result==Activity.RESULT_OK){
			Object theTypeData = datareturn.getExtras().get(TypeActivityData.intentName);
			if(theTypeData!=null && theTypeData instanceof TypeActivityData){
				TypeActivityData typeData = (TypeActivityData) theTypeData;
				
				//Special case for wrapping pseudovaluecount
				if(typeData.typedata instanceof PseudoValueCount){
					PseudoValueCount c = (PseudoValueCount) typeData.typedata;
					List<LimsAttributeValue> list = new LinkedList<LimsAttributeValue>();
					for(long counter:c.count){
						// The cast truncates counts above Integer.MAX_VALUE.
						list.add(new LimsAttributeValueInteger((int)counter));
					}
					return list;
				}
				
				// Arrays.asList returns a fixed-size list, so callers cannot add to or remove from
				// it.
				return Arrays.asList(typeData.typedata);
			}
			else{
				System.err.println("Unrecognized return type: "+datareturn.getClass());
			}
		}
		return null;
	}

}
