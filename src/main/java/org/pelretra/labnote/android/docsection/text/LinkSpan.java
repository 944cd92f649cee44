/*
 * A link span whose click decodes its own URL back into a text element and, for an embedded value,
 * opens a viewer chosen by the value's type. Durations open a timer activity, times a date/time
 * activity and map coordinates a map-position activity, each receiving the value wrapped in
 * TypeActivityData under that class's intent key. Citations open a dialog with the formatted
 * reference and one button per viewing link. Elements that are not values, and value types outside
 * these four, are only reported on standard error.
 */
package org.pelretra.labnote.android.docsection.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.Map;

import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.android.smallutil.DateTimeActivity;
import org.pelretra.labnote.android.smallutil.MapPositionActivity;
import org.pelretra.labnote.android.smallutil.TimerActivity;
import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

public class LinkSpan extends URLSpan{
	
	public LinkSpan(String url) {
		super(url);
	}

	/**
	 * Overrides URLSpan's click, so the URL is never opened directly; it only serves as the
	 * encoded form of the element.
	 */
	public void onClick(View widget) {
		final TextElement elem = TextAttrEncoder.parseURL(getURL());
		// instanceof is also false for a null result, which then falls to the unsupported-link
		// message.
		if(elem instanceof TextElementValue){
			TextElementValue val=(TextElementValue)elem;
			if(val.value instanceof LimsAttributeValueDuration) {
				TypeActivityData setting = new TypeActivityData();
				setting.typedata = (LimsAttributeValueDuration) val.value;
				// The cast requires the clicked widget to live in an Activity context, which is
				// also needed to start the activities below.
				Activity act=(Activity)widget.getContext();
				Intent intent = new Intent(act, TimerActivity.class);
				intent.putExtra(TypeActivityData.intentName, setting);
				act.startActivity(intent);
			} else if(val.value instanceof LimsAttributeValueTime) {
				TypeActivityData setting = new TypeActivityData();
				setting.typedata = (LimsAttributeValueTime) val.value;
				Activity act=(Activity)widget.getContext();
				Intent intent = new Intent(act, DateTimeActivity.class);
				intent.putExtra(TypeActivityData.intentName, setting);
				act.startActivity(intent);
			} else if(val.value instanceof LimsAttributeValueMapcoord) {
				TypeActivityData value = new TypeActivityData();
				value.typedata = (LimsAttributeValueMapcoord) val.value;
				Activity act=(Activity)widget.getContext();
				Intent intent = new Intent(act, MapPositionActivity.class);
				intent.putExtra(TypeActivityData.intentName, value);
				act.startActivity(intent);
			} else if(val.value instanceof LimsAttributeValueCitation) {
				Activity act=(Activity)widget.getContext();
				LimsAttributeValueCitation cv = (LimsAttributeValueCitation) val.value;
				CitationRecord c = cv.getValue();
				dialogCitation(act, c);
			} else 
				System.err.println("Unsupported value link");

		} else 
			System.err.println("Unsupported link");
	}
	
	
	/**
	 * Builds a vertical layout inside a plain dialog: the record formatted by the shared citation
	 * style comes first, then one full-width button per entry of the record's viewing-URL map,
	 * labelled with the map key. An empty map leaves only the text. Children added after
	 * addContentView still show, since the dialog holds the same layout object.
	 */
	private void dialogCitation(final Activity act, final CitationRecord rec) {
		CslStyle style = CitationResource.getStyle();

		LinearLayout ll=new LinearLayout(act);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		Dialog dia=new Dialog(act);
		dia.setTitle("Citation");
		dia.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView tv=new TextView(act);
		
		tv.setText(style.formatBibl(rec));
	
		ll.addView(tv);
		
		final Map<String, URL> urls = rec.getViewingURL();
		// The loop variable is final and captured per iteration, so each button opens the URL
		// under its own key.
		for(final String k : urls.keySet()) {
			Button b = new Button(act);
			b.setText(k);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AUtil.openURL(act, urls.get(k).toString());
				}
			});
			ll.addView(b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		dia.show();
	}
}
