/*
 * Crash-report screen that reads the URL and the parallel key and value arrays placed in its
 * intent by BaseExceptionHandler. It lets the user add a comment and, on Send, posts everything
 * through ErrorSender on a background thread; either button closes the screen.
 */
package com.zennovan.base.exception;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.zennovan.base.BaseActivity;
import com.zennovan.base.R;

@SuppressLint("Registered")
public class ErrorReportDialog extends BaseActivity implements OnClickListener {

	private EditText reportText;
	private String url;
	private String[] keys;
	private String[] values;
	
	@Override
	public void onClick(View v) {
		// Cancel skips the report. Both buttons reach finish(), so Send closes the screen without
		// waiting for the upload to complete.
		if (v.getId() == R.id.ed_buttonReportSend) {
			reportError();
		} 
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.report_error);
		Intent intent = getIntent();  
		url = intent.getStringExtra(BaseExceptionHandler.URL); 
		keys = intent.getStringArrayExtra(BaseExceptionHandler.KEYS);
		values = intent.getStringArrayExtra(BaseExceptionHandler.VALUES);
		setTitle(intent.getStringExtra(BaseExceptionHandler.APP_NAME) + " crashed");
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert); 
		View buttonCancel = findViewById(R.id.ed_buttonReportCancel);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(this);
		}
		View buttonSend= findViewById(R.id.ed_buttonReportSend);
		if (buttonSend != null) {
			buttonSend.setOnClickListener(this);
		}
		reportText = (EditText) findViewById(R.id.ed_editTextReportUser);
		// When isEmulated() is true, the text box is prefilled with each value wrapped in
		// parentheses; for example, values {"boom","X"} give "(boom)(X)".
		if (isEmulated()) {
			String errors = "";
			for(String e:values) {
				errors += "(" + e + ")";
			}
			reportText.setText(errors);
		}
	}

	private void reportError() {
		// The upload runs on its own thread so the network call stays off the main thread.
		new Thread() {
			@Override
			public void run() {
				String comment = reportText.getText().toString();
				ErrorSender.sendError(url, comment, keys, values);
			}
		}.start();
	}
}
