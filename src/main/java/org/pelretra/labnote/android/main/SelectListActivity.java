/*
 * Base activity that shows a SelectFromListView filled from the subclass's getAvailableItems and
 * returns the chosen items to its caller. Subclasses call updateAvailableItems after changing
 * their collection, so the view reads it again. The button returns the selection in the "SELECTED"
 * extra with RESULT_OK and finishes; with nothing selected it does nothing.
 */
package org.pelretra.labnote.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListView;

/**
 * An Activity that allows the user to select one (or more) item from a list.
 * Calls getAvailableItems() when a list of items is needed.
 */
@SuppressLint("ViewConstructor")
public abstract class SelectListActivity<E> extends Activity {
	/**
	 * Created in onCreate, so updateAvailableItems only works after onCreate has run.
	 */
	private SelectFromListView<E> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfromlist);

		LinearLayout layout = (LinearLayout) findViewById(R.id.selectfromlistLayout);

		// Passes item requests on to the activity's abstract getAvailableItems.
		this.list = new SelectFromListView<E>(this) {
			@Override
			protected Collection<E> getAvailableItems() {
				return SelectListActivity.this.getAvailableItems();
			}

			@Override
			protected String getValueFor(E e) {
				return null;
			}

			@Override
			public void selectionChanged() {
			}
		};

		Button bAdd = (Button) findViewById(R.id.bSelectFromList);
		bAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Pressing the button with an empty selection keeps the activity open.
				Set<E> s = SelectListActivity.this.list.getSelectSet();
				if (!s.isEmpty()) {
					Intent intent = new Intent();
					// The selection is copied into a TreeSet and stored as a Serializable extra.
					intent.putExtra("SELECTED", new TreeSet<E>(s));
					SelectListActivity.this.setResult(RESULT_OK, intent);
					SelectListActivity.this.finish();
				}
			}
		});

		layout.addView(this.list);
	}

	/**
	 * Makes the view read getAvailableItems again, after the subclass has changed its items.
	 */
	public void updateAvailableItems() {
		this.list.updateAvailableItems();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected LabnoteApplication getApp() {
		return (LabnoteApplication) getApplication();
	}

	/**
	 * Supplies the items to show. The returned set is read each time the view updates.
	 */
	public abstract Set<E> getAvailableItems();
}
