/*
 * Provides the toolbar for a script section. Its single run button calls evaluateScript on the
 * section handed over through setDocSection. The context menu and activity result hooks accept
 * calls from the section but do nothing.
 */
package org.pelretra.labnote.android.docsection.script;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.DocsectionToolbar;

@SuppressLint("ViewConstructor")
public class EditScriptToolbar extends LinearLayout implements DocsectionToolbar {

	private Button bEvaluate;
	private DocSectionScript docsection;
	private final static int REQUEST_INSERT = 666;

	public EditScriptToolbar(Activity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View totalview = inflater.inflate(R.layout.docsection_script_toolbar, null);
		addView(totalview);
		
		bEvaluate = (Button) findViewById(R.id.docsection_script_toolbar_run);
		bEvaluate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The section is only set after construction, so a click that comes before
				// setDocSection has been called is ignored instead of failing on null.
				if(docsection!=null){
					docsection.evaluateScript();
				}
			}
		});
	}

	@Override
	public void setDocSection(DocSection s) {
		// Only script sections can be attached; passing any other section type throws
		// ClassCastException at this cast.
		this.docsection = (DocSectionScript) s;
	}

	/**
	 * Returning false reports the item as not handled, so other handlers still get the chance to
	 * process it.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater getMenuInflater) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
