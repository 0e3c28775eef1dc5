/*
 * Shows one event from ConfigManager's event list in a details form, and steps through that list
 * with Next and Previous buttons that wrap around at both ends. The buttons move the index with
 * cfgMgr.setEvent and then call populate, which reads cfgMgr.event and cfgMgr.index, so populate
 * must follow every change. Option menu choices go to the shared menus together with the current
 * index. Keys other than Menu and Back close the screen and are passed to the map.
 */
package com.soltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.OmniConstants;

public class EventDetailsActivity extends Activity {
	
	private static final String TAG = "EventDetailsActivity";
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.details);

		Button nextButton = (Button) findViewById(R.id.next);

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps forward: with 5 events, index 4 goes to 0 and index 2 goes to 3.
				if (cfgMgr.index >= cfgMgr.getEvents().size()-1){
					cfgMgr.setEvent(0);
				} else {
					cfgMgr.setEvent(cfgMgr.index + 1);
				}
				populate();
			}
		});
		
		Button previousButton = (Button) findViewById(R.id.previous);

		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps backward: with 5 events, index 0 goes to 4 and index 3 goes to 2.
				if (cfgMgr.index <= 0){
					cfgMgr.setEvent(cfgMgr.getEvents().size()-1);
				} else {
					cfgMgr.setEvent(cfgMgr.index - 1);
				}
				populate();
			}
		});
		
		// This first fill reads the event already held in cfgMgr.event, which must be non-null and
		// have an address at this point.
		populate();
		// Without a device the title has no suffix; otherwise the device name and cfgMgr.eDate are
		// added in brackets.
		String s = (cfgMgr.device==null) ? "" : (" (" + cfgMgr.device.name + " - " + cfgMgr.eDate + ")");
		this.setTitle(getString(R.string.form_event_details_title) + s);
	}
	
	public void populate() {

		TextView tv = (TextView) findViewById(R.id.txt_device_id);
		// String.valueOf shows a null field as the text null instead of failing; only event and
		// event.address themselves must be non-null.
		tv.setText(String.valueOf(cfgMgr.event.id));

		tv = (TextView) findViewById(R.id.txt_device_name);
		tv.setText(String.valueOf(cfgMgr.event.name));
		
		tv = (TextView) findViewById(R.id.txt_device_status);
		tv.setText(String.valueOf(cfgMgr.event.status));
		
		tv = (TextView) findViewById(R.id.txt_device_latitude);
		tv.setText(String.valueOf(cfgMgr.event.lat));
		
		tv = (TextView) findViewById(R.id.txt_device_longitude);
		tv.setText(String.valueOf(cfgMgr.event.lng));

		tv = (TextView) findViewById(R.id.txt_device_altitude);
		tv.setText(String.valueOf(cfgMgr.event.alt));
		
		tv = (TextView) findViewById(R.id.txt_device_speed);
		tv.setText(String.valueOf(cfgMgr.event.speed));

		tv = (TextView) findViewById(R.id.txt_device_heading);
		tv.setText(String.valueOf(cfgMgr.event.bearing));

		tv = (TextView) findViewById(R.id.txt_device_accuracy);
		tv.setText(String.valueOf(cfgMgr.event.accuracy));
		
		tv = (TextView) findViewById(R.id.txt_device_address);
		tv.setText(String.valueOf(cfgMgr.event.address.street));
		
		tv = (TextView) findViewById(R.id.txt_user_city);
		tv.setText(String.valueOf(cfgMgr.event.address.city));
		
		tv = (TextView) findViewById(R.id.txt_user_state);
		tv.setText(String.valueOf(cfgMgr.event.address.state));
		
		tv = (TextView) findViewById(R.id.txt_user_country);
		tv.setText(String.valueOf(cfgMgr.event.address.country));

		tv = (TextView) findViewById(R.id.txt_records);
		// The position is one-based: index 2 out of 5 events reads 3/5.
		tv.setText(String.valueOf(cfgMgr.index+1) + "/" + String.valueOf(cfgMgr.getEvents().size()));
		
	}

	/**
	 * Invoke the map activity centered on the current place.
	 */
	public void startMap() {
		// The map is switched to list mode and its existing overlays are removed before the map is
		// shown.
		cfgMgr.mapMode = OmniConstants.LIST_MODE;
		
		// Get rid of any existing overlays before showing the map.
		if (cfgMgr.getMapView() != null) {
			cfgMgr.getMapView().getOverlays().clear();
		}
		
		Intent intent = new Intent(this, OmniMap.class);
		startActivity(intent);
		// startActivity returns before the map activity appears, so the centering on cfgMgr.place
		// runs while this screen is still in front.
		cfgMgr.menus.centerMapAtZoom(cfgMgr.place.getGeoPoint(), cfgMgr.place.getTitle(cfgMgr.map));
	}  	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				return super.onKeyDown(keyCode, event);
				
			case KeyEvent.KEYCODE_H:
				// H sets the same devices help flag that the device list uses, then falls through
				// to the forwarding to the map.
				cfgMgr.helpFlag = OmniConstants.HELP_DEVICES;
				break;
				
			default:
				finish();
				break;
		}
		// Other keys are forwarded to the map
		return cfgMgr.map.onKeyDown(keyCode, event);
	}

	/**
	 * Invoked during init to give the Activity a chance to set up its Menu.
	 * 
	 * @param menu the Menu to which entries may be added
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Item ids are the labels' string ids, and performEventMenu receives them unchanged.
		menu.add(0, R.string.menu_track_device, 0, R.string.menu_track_device)
				.setIcon(R.drawable.tracking).setAlphabeticShortcut('T');
		menu.add(0, R.string.menu_display, 0, R.string.menu_display)
				.setIcon(R.drawable.map).setAlphabeticShortcut('M');
		menu.add(0, R.string.menu_send_sms, 0, R.string.menu_send_sms)
				.setIcon(R.drawable.sms).setAlphabeticShortcut('S');		
		menu.add(0, R.string.menu_call_phone, 0, R.string.menu_call_phone)
				.setIcon(R.drawable.phone).setAlphabeticShortcut('P');
		return supRetVal;
	}

	/**
	 * Invoked when the user selects an item from the Menu.
	 * 
	 * @param item the Menu entry selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// mapMenuMode is reset before the shared handler runs the chosen item for the event at
		// cfgMgr.index.
		cfgMgr.mapMenuMode = false;
		return (cfgMgr.menus.performEventMenu(this, cfgMgr.index, item.getItemId()));
	}
}
