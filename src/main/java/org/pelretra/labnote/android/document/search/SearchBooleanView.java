/*
 * Builds the boolean search frame: one text field, prefilled from the settings' saved boolean
 * query, and a search button. On click, getQuery parses the text with DocumentQueryParser. On
 * success, the parsed query and the raw text go into the shared settings, which are returned as
 * the activity result before the activity closes. A parse error shows its message in a toast and
 * leaves the activity open.
 */
package org.pelretra.labnote.android.document.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.util.FramedLayout;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryParseException;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;

@SuppressLint("ViewConstructor")
public class SearchBooleanView extends FramedLayout {

	/** The textfield of the query */
	private EditText tf;

    /**
     * Build the view and connect to the setting. 
     * @param context It must be the activity.
     * @param setting The data may be modified by the interface.
     */
    public SearchBooleanView(final Activity context, final SearchSettings setting) {
        super(context, R.string.search_boolean);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lBasic = new LinearLayout(context);
        View vBasic = inflater.inflate(R.layout.search_boolean, lBasic, true);
        addSectionView(vBasic);

        tf = (EditText) vBasic.findViewById(R.id.tfSearchBoolean);
        tf.setText(setting.booleansearch);
        
        // search button
        Button bSearch = (Button) vBasic.findViewById(R.id.bSearchBoolean);
        bSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
            		// getQuery runs first, so if parsing throws, neither currentQuery nor
            		// booleansearch changes and the text that failed is not stored.
            		setting.currentQuery=getQuery();
            		setting.booleansearch=tf.getText().toString();
                    Intent data = new Intent();
                    data.putExtra(SearchDocumentActivity.ARGNAME_SEARCH, setting);
                  	context.setResult(Activity.RESULT_OK,data);
                  	context.finish();
            	}
				catch (DocumentQueryParseException e) {
					// The toast text is the localized parse-error label, a colon, then the
					// parser's message.
					Toast.makeText(getContext(), getResources().getText(R.string.parse_error)+": "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
            }
        });

	}

	/** Parse the query line */
	public DocumentQuery getQuery() throws DocumentQueryParseException {
		DocumentQuery q = DocumentQueryParser.parse(tf.getText().toString());
		return q;
	}

}
