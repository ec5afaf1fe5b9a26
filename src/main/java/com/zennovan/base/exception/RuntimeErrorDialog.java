/*
 * Shows the crashed app's name in the title and the exception message taken from the intent's
 * parallel key and value arrays. A single button closes the screen.
 */
package com.zennovan.base.exception;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zennovan.base.R;

@SuppressLint("Registered")
public class RuntimeErrorDialog extends Activity implements OnClickListener {
	
	private String[] keys;
	private String[] values;
	private TextView tv_errorMessage;
   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.runtime_error);
        Intent intent = getIntent();
        keys = intent.getStringArrayExtra(BaseExceptionHandler.KEYS);
        values = intent.getStringArrayExtra(BaseExceptionHandler.VALUES);
        String appName = intent.getStringExtra(BaseExceptionHandler.APP_NAME); 
        // appName is joined by string concatenation, so a missing extra shows as "null crashed".
        setTitle(appName + " crashed");
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert); 
        View buttonCancel = findViewById(R.id.rtr_buttonCancel);
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(this);
        }
        tv_errorMessage = (TextView) findViewById(R.id.rtr_textRuntimeError);
        tv_errorMessage.setText(getMessage(keys,  values, BaseExceptionHandler.EXCEPTION_MESSAGE));
    }

	/**
	 * Searches keys in order for messageKey and returns the value at the same index, or an empty
	 * string if the key is absent; for example, keys {"model","exception_message"} with values
	 * {"X","boom"} return "boom".
	 */
	private String getMessage(String[] keys, String[] values, String messageKey) {
		for (int i=0; i<keys.length;i++) {
			if (messageKey.equals(keys[i])) return values[i];			
		}
		return "";
	}

	/**
	 * Any click closes the screen, since Cancel is the only view given this listener.
	 */
	@Override
	public void onClick(View v) {
		finish();
	} 
}
