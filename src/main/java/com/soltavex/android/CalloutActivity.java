/*
 * Shows a single text line with the current device's name and id from the shared ConfigManager,
 * joined by a dash, and logs when the screen is created and destroyed.
 */
package com.soltavex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;

public class CalloutActivity extends Activity {
    private static final String TAG = "CalloutActivity";  // Logger label
    private ConfigManager cfgMgr = ConfigManager.getInstance();

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Logger.log(TAG, "> onCreate");
        setContentView(R.layout.callout);
        TextView label = (TextView)findViewById(R.id.callout_text);
        // cfgMgr.device is read only here, so the text stays the same if another device is
        // selected later.
        label.setText(cfgMgr.device.name + " - " + cfgMgr.device.id );
    }

    @Override
	protected void onDestroy() {
    	Logger.log(TAG, "> onDestroy");
	    super.onDestroy();
	}
}
