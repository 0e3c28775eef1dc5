/*
 * Builds a four-tab help screen and selects the tab whose index the caller left in the shared
 * cfgMgr.helpFlag before starting this activity. Once that tab is shown, the flag is reset, so the
 * next time help opens without a topic it falls back to the general tab.
 */
package com.soltavex.android;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

/**
 * Help in four tabs (general, devices, search, settings), opened on the topic in cfgMgr.helpFlag.
 */
public class HelpActivity extends TabActivity {
	private static final String TAG = "HelpActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate - topic: " + cfgMgr.helpFlag);
		setContentView(R.layout.help);
		setTitle(R.string.form_help_title);
		
		// Tab indexes follow the order in which tabs are added (general 0, devices 1, search 2,
		// settings 3), and helpFlag is used as such an index, so a flag of 2 opens the search tab.
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("help_general").setIndicator(getString(R.string.help_label_general)).setContent(R.id.helpTab1));
		tabHost.addTab(tabHost.newTabSpec("help_devices").setIndicator(getString(R.string.help_label_devices)).setContent(R.id.helpTab2));
		tabHost.addTab(tabHost.newTabSpec("help_search").setIndicator(getString(R.string.help_label_searches)).setContent(R.id.helpTab3));
		tabHost.addTab(tabHost.newTabSpec("help_settings").setIndicator(getString(R.string.help_label_settings)).setContent(R.id.helpTab4));
		tabHost.setCurrentTab(cfgMgr.helpFlag);
		
		// The topic is used once; help opened from the map shows the general tab.
		cfgMgr.helpFlag = OmniConstants.HELP_GENERAL;
	}
}
