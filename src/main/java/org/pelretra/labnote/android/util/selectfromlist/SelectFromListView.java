/*
 * A single-selection ListView over items that a subclass supplies. updateAvailableItems wraps each
 * item, with its optional value text, in an Item whose toString gives the row text through the
 * printer. A click clears the old selection, records the item and its row view, and calls
 * selectionChanged. The adapter recolours each row from selectedSet, so the highlight follows the
 * item when row views are recycled.
 */
package org.pelretra.labnote.android.util.selectfromlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("ViewConstructor")
public abstract class SelectFromListView<E> extends ListView {
	
	private HashSet<View> selectedViews=new HashSet<View>();
	private HashSet<E> selectedSet=new HashSet<E>();
	public SelectFromListPrinter<E> printer=new SelectFromListDefaultPrinter<E>();

	private class Item{
		E item;
		String value;
		public Item(E item, String value) {
			super();
			this.item = item;
			this.value = value;
		}
		
		@Override
		public String toString(){
			// Example: printer text "NaCl" and value "2 mM" give "NaCl=2 mM"; a null value gives
			// "NaCl".
			String s=printer.makeString(item);
			if(value!=null)
				return s+"="+value;
			else
				return s;
			
		}
	}
	
	//just a row: if press one, then press one deselects previous

	private ArrayList<Item> list=new ArrayList<Item>();
	private ArrayAdapter<Item> adapter;
	
	public SelectFromListView(Context context) {
		super(context);	
		adapter=new ArrayAdapter<Item>(context,android.R.layout.simple_list_item_1,list){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row view takes the highlight of the item it shows now.
				View view=super.getView(position, convertView, parent);
				// Items that are equal under equals all light up together, since the check is by
				// item, not by position.
				view.setBackgroundColor(selectedSet.contains(list.get(position).item) ? Color.rgb(100, 100, 200) : Color.rgb(0, 0, 0));
				return view;
			}
		};
		
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setAdapter(adapter);

		setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clearSelection();
				Item e=list.get(position);
				
				selectedSet.add(e.item);
				// Row views are kept only to reset their background; a recycled view gets its
				// background again from the adapter.
				selectedViews.add(view);
				view.setBackgroundColor(Color.rgb(100, 100, 200));
				selectionChanged();
			}
		});
		
		// This calls the abstract getAvailableItems and getValueFor from the constructor, before
		// any subclass field initialisers have run.
		updateAvailableItems();
	}
	

	
	public abstract void selectionChanged();
	
	
	protected abstract Collection<E> getAvailableItems();
	
	protected abstract String getValueFor(E e);
	
	
	public void clearSelection(){
		for(View vv:selectedViews){
			vv.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		selectedSet.clear();
		selectedViews.clear();
	}

	/**
	 * Must be called when initiated or items change
	 */
	public void updateAvailableItems() {
		clearSelection();
		
		list.clear();
		for(E e:getAvailableItems()){
			list.add(new Item(e, getValueFor(e)));
		}
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Returns the live set, which the next click or updateAvailableItems empties; the activity
	 * copies it with addAll before finishing.
	 */
	public Set<E> getSelectSet() {
		return selectedSet;
	}
}
