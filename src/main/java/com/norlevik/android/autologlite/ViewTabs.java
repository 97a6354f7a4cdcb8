package com.norlevik.android.autologlite;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

/**
 * The log: a Fuel tab showing ViewFuel and a Service tab showing ViewServices.
 */
public class ViewTabs extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tab_view);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Fuel").setIndicator("Fuel")
				.setContent(new Intent(this, ViewFuel.class)));
		tabHost.addTab(tabHost.newTabSpec("Service").setIndicator("Service")
				.setContent(new Intent(this, ViewServices.class)));
	}
}
