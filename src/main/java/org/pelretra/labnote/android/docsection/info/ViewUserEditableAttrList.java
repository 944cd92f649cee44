/*
 * A framed, titled section that lists the keys of a map supplied by a subclass and lets the user
 * select some of them. Add starts AddUserAttrActivity for the same document with the subclass's
 * kind code, and the result goes to the hosting activity; Remove hands each selected key to
 * removeItem. When values is true, an editor shows the value of one selected key and, on an editor
 * action, passes its text to setValue for every selected key. Subclasses supply the map, the kind
 * code and the write-back methods, and updateAdapter reloads the list after outside changes.
 */
package org.pelretra.labnote.android.docsection.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListView;
import org.pelretra.labnote.client.document.LabstoryDocument;

@SuppressLint("ViewConstructor")
public abstract class ViewUserEditableAttrList<E> extends FramedLayout {

    /**
     * Request code for the add screen, passed to startActivityForResult.
     */
    private static final int REQCODE_ADDUSERATTR = 16757;
    /**
     * Stays null unless values is true; updateValueField checks for this.
     */
    private EditText valueEditor = null;
    private SelectFromListView<E> listview;

    public ViewUserEditableAttrList(Context context, LabstoryDocument doc, int title, boolean values) {
        super(context, title);

        // Items and their values are read from getAvailableOptions on every call, so the list
        // follows the subclass's current data.
        listview = new SelectFromListView<E>(context) {
            @Override
            protected Collection<E> getAvailableItems() {
                return getAvailableOptions().keySet();
            }
            @Override
            public void selectionChanged() {
                updateValueField();
            }
            @Override
            protected String getValueFor(Object e) {
                return getAvailableOptions().get(e);
            }
        };

        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.weight = 1;

        // The context must be an Activity, because results from the add screen arrive in its
        // onActivityResult.
        final Activity act = (Activity)context;

        // add button to add a item for this attribute
        final Button bAdd = new Button(context);
        bAdd.setText(getResources().getString(R.string.add));
        bAdd.setLayoutParams(param);
        bAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View b) {
                final LabnoteApplication app = (LabnoteApplication)act.getApplication();
                final Intent intent = new Intent();
                intent.setClass(getContext(), AddUserAttrActivity.class);
                intent.putExtra("DOCUMENTID", app.getOpenDocumentID(doc));
                intent.putExtra("ATTR", getAttrType());
                act.startActivityForResult(intent, REQCODE_ADDUSERATTR);
            }
        });

        // button to remove selected items for this attribute
        final Button bRemove = new Button(context);
        bRemove.setText(getResources().getString(R.string.remove));
        bRemove.setLayoutParams(param);
        bRemove.setOnClickListener(new View.OnClickListener() {
          public void onClick(View b) {
              for(E e:listview.getSelectSet()){
                  removeItem(e);
              }
              // After removals, the list is reloaded from the map and the value field is reset for
              // the new selection.
              listview.updateAvailableItems();
              updateValueField();
          }
       });
     
       final LinearLayout layoutHorizontal = new LinearLayout(context);
       layoutHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
       layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
       layoutHorizontal.addView(bAdd);
       layoutHorizontal.addView(bRemove);
       
       final LinearLayout layoutVerical = new LinearLayout(context);
       layoutVerical.setOrientation(LinearLayout.VERTICAL);
       layoutVerical.addView(listview);
       layoutVerical.addView(layoutHorizontal);
       
       // to set the value for this attribute, if any is allowed to be set
       if(values){
        valueEditor = new EditText(context);
        valueEditor.setOnEditorActionListener(new TextView.OnEditorActionListener(){ 
               // Any editor action, such as Done, writes the text to every selected item; with
               // nothing selected, nothing changes. The list is then reloaded so the new values
               // show.
               public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                   final Set<E> item = listview.getSelectSet();
                   for(E e:item){
                       setValue(e, valueEditor.getEditableText().toString());
                   }
                   listview.updateAvailableItems();
                   return true;
               }
        });
        layoutVerical.addView(valueEditor);
       }
       
        addSectionView(layoutVerical);
    	// Runs once during construction so the value field starts empty and disabled.
    	updateValueField();
    }

    /**
     * Shows the value of the first key from the selection's iterator, so with several keys
     * selected only one value appears. The field is empty and disabled when nothing is selected,
     * and enabled otherwise.
     */
    private void updateValueField(){
    if(valueEditor!=null) {
            final Set<E> item = listview.getSelectSet();
            if(item.isEmpty()) {
                valueEditor.setText("");
            } else {
            	final Iterator<E> i = item.iterator();
            	final E value = i.next();
                valueEditor.setText(getAvailableOptions().get(value));
            }
            valueEditor.setEnabled(!item.isEmpty());
        }
    }

    
    /**
     * Public refresh for the hosting activity to call, for example after the add screen returns.
     */
    public void updateAdapter() {
        listview.updateAvailableItems();
    }


    protected abstract Map<E, String> getAvailableOptions();

    protected abstract int getAttrType();

    /**
     * Set the value to the given attribute.
     * @param e
     * @param value
     */
    protected abstract void setValue(E e, String value);

    /**
    * Remove the given attribute.
    * @param e
    */
   protected abstract void removeItem(E e);
}
