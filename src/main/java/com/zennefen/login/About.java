/*
 * Shows a static about screen under a custom title bar. The bar's title is set to "About", its
 * back button closes the screen and its second button is hidden.
 */
package com.zennefen.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

public class About extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can be
		// set only after the content view is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn_renwu); 
		((TextView)findViewById(R.id.renwu_title)).setText("关于");//设置标题
		((Button)findViewById(R.id.renwu_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
		((Button)findViewById(R.id.renwu_new_button)).setVisibility(View.GONE);
	}


}
