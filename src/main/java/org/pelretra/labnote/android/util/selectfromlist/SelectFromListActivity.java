/*
 * Shows a list of items received in a serialized SelectFromListActivityData and returns that data
 * with the chosen items added. onCreate takes the data from the saved state if there is one,
 * otherwise from the launching intent, and keeps an empty default if neither has it. The list view
 * reads data.available through the activity, and the button sends the data back as the result.
 * onSaveInstanceState stores it under the same key so that a recreated activity restores it.
 */
package org.pelretra.labnote.android.util.selectfromlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.Set;

import org.pelretra.labnote.android.R;

@SuppressLint("ViewConstructor")
public class SelectFromListActivity extends Activity {
	public static final String ARGNAME = "data";

	private SelectFromListActivityData<Object> data=new SelectFromListActivityData<Object>();
	
	public Collection<? extends Object> getAvailableItems(){return data.available;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfromlist);
		
		
		
		LinearLayout layout=(LinearLayout)findViewById(R.id.selectfromlistLayout);
		
		Object ret;
        if (savedInstanceState != null) {
        	ret=savedInstanceState.getSerializable(ARGNAME);
        }else{
        	Bundle extras = getIntent().getExtras();
        	if (extras == null) 
        		ret= null;    	
        	else 
        		ret=extras.getSerializable(ARGNAME); 
        }
        // data must be set before the list is built below, because the list's constructor already
        // asks for the available items.
        if(ret!=null)
        	data=(SelectFromListActivityData<Object>)ret;
		
        
		final SelectFromListView<Object> list=new SelectFromListView<Object>(this) {
			@Override
			protected Collection<Object> getAvailableItems() {
				return (Collection<Object>) SelectFromListActivity.this.getAvailableItems();
			}
			@Override
			public void selectionChanged() {
				
			}
			@Override
			protected String getValueFor(Object e) {
				// Null leaves each row with the printer text only.
				return null;
			}
		};

		list.printer=data.printer;
		
		Button bAdd=(Button) findViewById(R.id.bSelectFromList);
		bAdd.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Set<Object> set=list.getSelectSet();
				
				// With nothing selected, the click is ignored and the activity stays open.
				if(!set.isEmpty()){
					data.selected.addAll(set);
					
					Intent i=new Intent();
					i.putExtra(ARGNAME, data);
					setResult(RESULT_OK,i);
		        	
					finish();
				}
			}
		});
		
		layout.addView(list);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/**Saves the state upon rotating the screen/restarting the activity*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGNAME,data);
    }
}
