/*
 * Stand-in for zxing's barcode scanner activity (the camera scanner the project built on is not published).
 * Plain: the code is typed; returns TYPEDATA with typedata = LimsAttributeValueText(code), as the callers expect.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.pelretra.labnote.android.smallutil.TypeActivityData;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText tfCode = new EditText(this);
		tfCode.setHint("Barcode");
		Button bOK = new Button(this);
		bOK.setText("OK");
		bOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TypeActivityData data = (TypeActivityData) getIntent().getSerializableExtra(TypeActivityData.intentName);
				if (data == null)
					data = new TypeActivityData();
				data.typedata = new LimsAttributeValueText(tfCode.getText().toString());
				setResult(RESULT_OK, new Intent().putExtra(TypeActivityData.intentName, data));
				finish();
			}
		});
		layout.addView(tfCode);
		layout.addView(bOK);
		setContentView(layout);
	}
}
