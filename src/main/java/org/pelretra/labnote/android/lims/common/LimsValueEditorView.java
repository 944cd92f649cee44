/*
 * Builds one editing widget in a horizontal row for a single attribute value, choosing a checkbox,
 * a number or text field, or a time label with a Set button by the attribute's type. Each edit
 * that parses into a value becomes a new value object, stored in the view and passed to the
 * callback's editedDocument. Time picking and barcode scanning are launched through the callback's
 * createIntent and runIntent, so the host receives the result and must push it back with setValue,
 * which rebuilds the editor. With no declaration, no editor is built and only a warning is
 * printed.
 */
package org.pelretra.labnote.android.lims.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.math.BigDecimal;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.android.smallutil.DateTimeActivity;
import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;

/**
 * A view to edit a value of a given LIMS type. The view may contain User Interface
 * elements that connects to external applications.
 *
 */
@SuppressLint("ViewConstructor")
public class LimsValueEditorView extends LinearLayout {
	/**
	 * Current value: replaced by each parsed edit and by setValue, and null until then if none was
	 * passed in.
	 */
	private LimsAttributeValue value;
	boolean readOnly;
	private LimsValueEditorViewCallback callback;
	/**
	 * Copied from the declaration; together with editability, it decides whether a scan button is
	 * added for text and integer types.
	 */
	boolean barcode;
	/**
	 * Taken from the given value when there is one, otherwise from the declaration; setValue
	 * checks incoming values against it.
	 */
	private LimsAttributeType type;

	/**
	 * Create view with given type, value and intent manager. An editor will automatically be created.
	 */
	public LimsValueEditorView(Context context, 
			LimsAttributeDeclaration attrDecl, 
			LimsAttributeValue value,
			LimsValueEditorViewCallback callback, boolean readOnly){
		super(context);
		this.readOnly = readOnly;
		this.callback = callback;
		setOrientation(HORIZONTAL);
		if(attrDecl!=null) {
			barcode = attrDecl.isBarcode;
			// An existing value's own type takes precedence over the declared type.
			if(value==null){
				type = attrDecl.type;
			}else
				type = value.getType();
			createEditor(context, type, value, readOnly, barcode);
		}else {
			System.err.println("Warning: Editor with no attribute");
		}
	}

	/**
	 * Each branch casts or prints the value by the chosen type, so the value must be of that type
	 * or null; a type matching none of the five branches gets no editor widget.
	 */
	private void createEditor(Context context, LimsAttributeType type, LimsAttributeValue value,
			boolean readOnly, boolean barcode) {
		this.type=type;
		this.value = value;
		// Weight 1 lets the editor fill the row, while the Set and scan buttons, added without
		// these params, keep their natural width.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.weight = 1;

		// setValue calls this method again, so old children are cleared first; otherwise a second
		// editor would sit beside the first.
		removeAllViews();
		//Edit document
		if(type.equals(LimsAttributeTypeBoolean.getInstance())) {
			final LimsAttributeValueBoolean cv = (LimsAttributeValueBoolean) value;
			CheckBox cb = new CheckBox(context);
			if(cv!=null) {
				cb.setChecked(cv.getValue());
			}
			addView(cb,layoutParams);
			cb.setEnabled(!readOnly);

			// The listener is attached after setChecked, so showing the initial value does not
			// fire editedDocument.
			cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean b) {
					editorUpdated(new LimsAttributeValueBoolean(b));
				}
			});

		}else if(type.equals(LimsAttributeTypeInteger.getInstance())) {
			EditText tfValue = new EditText(context);
			tfValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			if(value!=null) {
				tfValue.setText(value.toString());
			}
			addView(tfValue, layoutParams);
			tfValue.setEnabled(!readOnly);

			// Attached after setText, so filling in the initial value does not report an edit; the
			// same order holds for the decimal and text fields.
			tfValue.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// For example "12" becomes 12, while "", "1a" or a number past the int
						// range throws and is skipped, so the last parsed value stays in place.
						editorUpdated(new LimsAttributeValueInteger(Integer.parseInt(s.toString())));
					} catch(NumberFormatException e) {} // empty or half-typed: no value yet
				}
			});

		}else if(type.equals(LimsAttributeTypeDecimal.getInstance())) {
			EditText tfValue = new EditText(context);
			// The decimal flag allows a point, so "2.5" is parsed below into a BigDecimal of 2.5.
			tfValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			if(value!=null) {
				tfValue.setText(value.toString());
			}
			addView(tfValue, layoutParams);
			tfValue.setEnabled(!readOnly);

			tfValue.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// An empty field or a lone "." makes BigDecimal throw, so nothing is
						// reported and the previous value is kept.
						editorUpdated(new LimsAttributeValueDecimal(new BigDecimal(s.toString())));
					} catch(NumberFormatException e) {} // empty or half-typed: no value yet
				}
			});

		}else if(type.equals(LimsAttributeTypeTime.getInstance())){
			// This branch never calls editorUpdated; a new time only arrives through setValue once
			// the picker's result comes back to the host.
			final LimsAttributeValueTime cv = (LimsAttributeValueTime) value;
			TextView tvDate = new TextView(context);
			if(cv!=null) {
				tvDate.setText(AUtil.formatDateTime(context, cv.getValue()));
			}else {
				tvDate.setText("N/A");
			}
			addView(tvDate, layoutParams);

			// In read-only mode only the label is shown, with no way to change the time.
			if(!readOnly){
				Button bSetTime = new Button(context);
				bSetTime.setText("Set");
				OnClickListener l = new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Going through the callback lets the host start the activity and receive
						// its result; the current time value travels in the TypeActivityData
						// extra.
						Intent intent = callback.createIntent(DateTimeActivity.class);
						TypeActivityData setting = new TypeActivityData();
						// When no time was set, the picker starts at the current time.
						setting.typedata = new LimsAttributeValueTime(cv != null ? cv.getValue() : System.currentTimeMillis());
						intent.putExtra(TypeActivityData.intentName, setting);
						callback.runIntent(intent);
					}
				};
				bSetTime.setOnClickListener(l);
				addView(bSetTime);
			}

		}else if(type.equals(LimsAttributeTypeText.getInstance())) {

			EditText tfValue = new EditText(context);
			if(value!=null) {
				tfValue.setText(value.toString());
			}
			addView(tfValue, layoutParams);
			tfValue.setEnabled(!readOnly);

			tfValue.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every change, even clearing the field, yields a text value, because there is
					// no parsing that could fail.
					editorUpdated(new LimsAttributeValueText(s.toString()));
				}
			});
		}
		// Only editable text or integer attributes marked as barcodes get a scan button; boolean,
		// decimal and time never do.
		if(!readOnly && barcode && (
				type.equals(LimsAttributeTypeText.getInstance()) || 
				type.equals(LimsAttributeTypeInteger.getInstance()))
				){
			ImageButton bSetValue = new ImageButton(context);
			bSetValue.setImageResource(R.drawable.fugue_barcode);
			OnClickListener l = new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//Start barcode reader activity
					Intent intent = callback.createIntent(CaptureActivity.class);
					// An empty TypeActivityData is sent. In the fragment host, runIntent uses the
					// same request code as the time picker, so the scan result goes through the
					// same string-to-value conversion.
					TypeActivityData setting = new TypeActivityData();
					intent.putExtra(TypeActivityData.intentName, setting);
					callback.runIntent(intent);
				}
			};
			bSetValue.setOnClickListener(l);

			addView(bSetValue);
		}

	}

	/**
	 * The value is stored before the callback runs, so getValue called from inside editedDocument
	 * already returns the new value.
	 */
	private void editorUpdated(LimsAttributeValue value) {
		this.value = value;
		callback.editedDocument(value);
	}

	public LimsAttributeValue getValue() {
		return value;
	}

	public void setValue(LimsAttributeValue value) {
		this.value = value;
		// The type is compared by reference, not with equals as in createEditor, and the field is
		// already replaced when a mismatch throws.
		if(type!=value.getType()){
			throw new RuntimeException("different type, not handled!");
		}
		// Rebuilding attaches listeners after the value is shown, so this call does not itself
		// fire editedDocument.
		createEditor(getContext(), type, value, readOnly, barcode);
	}
}
