package org.pelretra.labnote.android.lims.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * Hosts a LimsValueEditorView and forwards its edits to the callback given in setValues. It also
 * catches the result of any activity the view launches.
 */
public class LimsValueEditorFragment extends SherlockFragment 
		implements LimsValueEditorViewCallback {

	/**
	 * Every activity the view launches, including the barcode reader, comes back under this one
	 * request code. So every result is parsed as TypeActivityData.
	 */
	public static final int REQUEST_SETDATE = 999;

	private LimsValueEditorViewCallback callback;
	private LimsAttributeDeclaration attrDecl;
	private LimsAttributeValue value;
	private LimsValueEditorView rootView;

	/**
	 * Call this method upon creation in order to setup values.
	 */
	public void setValues(LimsAttributeDeclaration attrDecl, LimsAttributeValue value,
			LimsValueEditorViewCallback callback){
		this.attrDecl=attrDecl;
		this.value = value;
		this.callback = callback;
	}


	@Override 
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setValues must run before this, or the view is built with null fields. The view is
		// made editable here, and passing this fragment routes its intents through it.
		rootView = new LimsValueEditorView(getActivity(), 
				attrDecl, value, this, false);
		return rootView;
	}

	@Override
	public void editedDocument(LimsAttributeValue value) {
		callback.editedDocument(value);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode==REQUEST_SETDATE) {
			if(resultCode==Activity.RESULT_OK){
				// A matching OK result with no extras throws a NullPointerException here.
				TypeActivityData setting = (TypeActivityData) data.getExtras().getSerializable(TypeActivityData.intentName);
				// A scanned code comes back as text; it is stored as the attribute's type.
				LimsAttributeValue v = attrDecl.type.instanceFromString(setting.typedata.toString());
				rootView.setValue(v);
				// This passes the value just set on the view, not the field from setValues.
				this.callback.editedDocument(v);
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Intent createIntent(Class<?> cl) {
		return new Intent(getActivity(), cl);
	}
	@Override
	public void runIntent(Intent intent) {
		startActivityForResult(intent, REQUEST_SETDATE);
	}

}
