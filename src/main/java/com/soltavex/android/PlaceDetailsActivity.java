/*
 * A read-only details screen. On creation it copies the name, phone, coordinates and address of
 * the shared cfgMgr.place into text views, so cfgMgr.place must be set before this activity
 * starts, and later changes to it are not shown.
 */
package com.soltavex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;

/**
 * Shows cfgMgr.place: a favourite, a business or the address found.
 */
public class PlaceDetailsActivity extends Activity {
	private static final String TAG = "PlaceDetailsActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.place_details);
		setTitle(R.string.form_detail_favorite_title);
		
		((TextView) findViewById(R.id.txt_place_name)).setText(cfgMgr.place.name);
		((TextView) findViewById(R.id.txt_place_phone)).setText(cfgMgr.place.phone);
		((TextView) findViewById(R.id.txt_latitude)).setText(String.valueOf(cfgMgr.place.lat));
		((TextView) findViewById(R.id.txt_longitude)).setText(String.valueOf(cfgMgr.place.lng));
		((TextView) findViewById(R.id.txt_address)).setText(String.valueOf(cfgMgr.place.address));
	}
}
