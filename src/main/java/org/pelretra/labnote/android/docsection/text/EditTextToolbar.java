/*
 * A toolbar of text-formatting buttons that forwards each click to the text view of whichever text
 * section is currently attached through setDocSection. The buttons exist before any section does,
 * so every handler checks the attached section or view at click time and does nothing without one.
 * The size button opens a context menu registered on the activity, so the host must route
 * onCreateContextMenu, onContextItemSelected and onActivityResult here. Size items set the view's
 * font size and the button label. Other items go to the insert view, whose Intent is launched
 * through the section with REQUEST_INSERT, and the result's values are inserted into the view.
 */
package org.pelretra.labnote.android.docsection.text;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.DocsectionToolbar;
import org.pelretra.labnote.android.type.InsertTypeView;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

@SuppressLint("ViewConstructor")
public class EditTextToolbar extends LinearLayout  implements DocsectionToolbar {
	/**
	 * Tags insert launches so onActivityResult can pick out their results; results with any other
	 * request code are ignored here.
	 */
	private static final int REQUEST_INSERT = 666;

	/**
	 * The attached section and its view are replaced together in setDocSection; both are null
	 * while nothing is attached.
	 */
	private DocSectionText docsection;
	private EditTextObjectView view;
	
	private ImageButton bBold, 
                    	bItalic,
                    	bSuperscript,
                    	bSubscript,
                    	bBulletList,
                    	bNumberList;
	private Button bFont;
	private InsertTypeView bInsert;

	
	public EditTextToolbar(final Activity context) {
		super(context);
		
		// Set layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as this layout's only child, so findViewById
		// below searches inside it.
		View totalview = inflater.inflate(R.layout.docsection_text_toolbar, null);
		addView(totalview);
		
		// Definitions
		bBold = (ImageButton) findViewById(R.id.bTextBold);
		bItalic = (ImageButton) findViewById(R.id.bTextItalic);
		bSuperscript = (ImageButton) findViewById(R.id.bTextSuperscript) ;
		bSubscript = (ImageButton) findViewById(R.id.bTextSubscript);

		bBulletList = (ImageButton) findViewById(R.id.bTextBulletlist);
		bNumberList = (ImageButton) findViewById(R.id.bTextNumberlist);
		bFont = (Button) findViewById(R.id.bTextSize);
		bInsert = (InsertTypeView) findViewById(R.id.bTextInsert);
		bInsert.setup(context);

		
		// Behaviour
		bBold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading the field at click time means attaching a different section retargets
				// the button without registering a new listener.
				if(view!=null)
					view.toggleStyleBold();
			}
		});
		
		bItalic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(view!=null)
					view.toggleStyleItalic();
			}
		});

		bSuperscript.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(view!=null)
					view.toggleStyleSuperscript();
			}
		});
		
		bSubscript.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(view!=null)
					view.toggleStyleSubscript();
			}
		});

		bFont.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The size menu opens only while a section is attached; openContextMenu depends on
				// the registration made just below.
				if(docsection!=null)
					context.openContextMenu(bFont);
			}
		});
		context.registerForContextMenu(bFont);
	}
	
	@Override
	public void setDocSection(DocSection s) {
		docsection = (DocSectionText) s;
		if(docsection!=null)
			view=docsection.view;
		else
			view=null;
	}
	
	/**
	 * Expects a view to be attached; it is reached from the size menu, which only opens while a
	 * section is set.
	 */
	public void setFontSize(int i) {
		view.setCurrentFontSize(i);
		updateSizeText(i);
	}
	
	public void updateSizeText(int i) {
		// The label is looked up in the view's static style-name map by the same index 0 to 3 used
		// for the size.
		bFont.setText(EditTextObjectView.mapStyleName.get(i));
	}
	

	/**
	 * Menu ids map to size indexes: plain gives 0, H1 gives 1, H2 gives 2 and H3 gives 3. Any
	 * other item is offered to the insert view; a non-null Intent marks the item as handled even
	 * when no section is attached to launch it, and false lets other handlers try the item.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case R.id.menuTextsizePlain:
			setFontSize(0);
			return true;
		 case R.id.menuTextsizeH1:
			setFontSize(1);
			return true;
		 case R.id.menuTextsizeH2:
			setFontSize(2);
			return true;
		 case R.id.menuTextsizeH3:
			setFontSize(3);
			return true;
		 default:
			Intent insertIntent=bInsert.handleContextItemSelected(item);
			if(insertIntent!=null){
				if(docsection!=null)
					docsection.startActivityForResult(insertIntent, REQUEST_INSERT);
				return true;
			}else
				return false;
		 }
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_INSERT){
			// A null list leaves the text unchanged.
			List<LimsAttributeValue> values = bInsert.handleActivityResult(requestCode, resultCode, data);
			if(values != null) {
				view.insertValues(values);
			}
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater) {
		// Compared by identity: only the size button gets the size menu, and every other view's
		// menu is delegated to the insert view.
		if(v==bFont) {
			inflater.inflate(R.menu.context_textsize, menu);
		} else {
			bInsert.handleContextMenu(inflater, menu, v, menuInfo);
		}
	}

	
}
