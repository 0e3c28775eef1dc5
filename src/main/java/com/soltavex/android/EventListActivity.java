/*
 * Shows the events returned by cfgMgr.getEvents() as a list and sends the user back to the map
 * when one is picked. onCreate registers the activity as cfgMgr.eventList and creates a handler,
 * so other code can post a message that makes updateList rebuild the adapter from the current
 * events. A tap selects an event and centers the map on it. Context menu choices go to
 * cfgMgr.menus.performEventMenu. Keys other than MENU and BACK are passed on to cfgMgr.map.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.Device;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniUtils;

public class EventListActivity extends ListActivity {
	private static final String TAG = "EventListActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	TextView selection;
	public Handler handler;

	@Override 
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		
		setContentView(R.layout.list);
		cfgMgr.eventList = this;
		
		registerForContextMenu(getListView());

		// Any message, whatever its content, only rebuilds the adapter. Messages are handled on
		// the thread that created this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateList();
			}
		};
		
		// The title suffix is empty when no device is set; with a device it reads " (name -
		// eDate)", for example " (Van - today)" for a device named Van.
		String s = cfgMgr.device == null ? "" : " (" + cfgMgr.device.name + " - " + cfgMgr.eDate + ")";
		setTitle(getString(R.string.form_history_title) + s);
		
		// With no events loaded, no adapter is set and the list stays empty until a message
		// reaches the handler.
		if (cfgMgr.events != null) 
			updateList();
	}

	public void updateList() {
		 Logger.log(TAG, ">> updateList");
		 try {
			 // A new adapter is built on each call, so it reads whatever event list getEvents()
			 // returns at that moment. Any error is only logged, and the previous adapter stays in
			 // place.
			 setListAdapter(new EventAdapter(this));
			 selection = (TextView) findViewById(R.id.selection);
		 } catch (Throwable t) {
			 Logger.log(TAG, ">> updateList - exception:" + t);
		 }
	 }

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		super.onListItemClick(parent, v, position, id);
		Logger.log(TAG, ">> onListItemClick");
		
		// While loading is still in progress, a tap only shows an alert and selects nothing.
		if (cfgMgr.loadingStarted)
			cfgMgr.displayAlert(R.string.label_data_not_completed);
		else {
			cfgMgr.event = cfgMgr.events.get(position);
			// finish() does not stop this method, so the map is still centered and the device list
			// is closed after it.
			finish();
			cfgMgr.menus.centerMapAtZoom(cfgMgr.event.getGeoPoint(), cfgMgr.event.getTitle(cfgMgr.map, R.string.option_event));
			if (cfgMgr.deviceList != null) cfgMgr.deviceList.finish();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each item uses its string resource as both ID and title; onContextItemSelected matches
		// these IDs.
		menu.add(0, R.string.menu_event_details, 0, R.string.menu_event_details).setIcon(R.drawable.details)
				.setAlphabeticShortcut('D');
		menu.add(0, R.string.menu_display, 0, R.string.menu_display).setIcon(R.drawable.map)
				.setAlphabeticShortcut('M');
		menu.add(0, R.string.menu_send_sms, 0, R.string.menu_send_sms).setIcon(R.drawable.sms)
				.setAlphabeticShortcut('S');
		menu.add(0, R.string.menu_call_phone, 0, R.string.menu_call_phone).setIcon(R.drawable.phone)
				.setAlphabeticShortcut('P');
		menu.add(0, R.string.menu_track_device, 0, R.string.menu_track_device).setIcon(R.drawable.tracking)
				.setAlphabeticShortcut('T');
		menu.add(0, R.string.menu_accidents, 0, R.string.menu_accidents).setIcon(R.drawable.accident)
				.setAlphabeticShortcut('C');
		menu.add(0, R.string.menu_weather, 0, R.string.menu_weather)
				.setIcon(R.drawable.weather).setAlphabeticShortcut('W');
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		cfgMgr.mapMenuMode = false;
		
		// The details item closes this list first and is then still handed to the shared handler
		// like the others.
		if (item.getItemId() == R.string.menu_event_details)
			finish();
		
		// info.position is the row the menu was opened on, and the item ID is the string resource
		// used when the item was added.
		return cfgMgr.menus.performEventMenu(this, info.position, item.getItemId());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
	
		menu.add(0, R.string.menu_back, 0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
		menu.add(0, R.string.label_object_menu_help, 0, R.string.label_object_menu_help).setIcon(R.drawable.help).setAlphabeticShortcut('H');
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.menu_back:
			finish();
			break;
		case R.string.label_object_menu_help:
			// The help option reuses the key path with a null KeyEvent, so cfgMgr.map.onKeyDown
			// receives that null event.
			onKeyDown(KeyEvent.KEYCODE_H, null);
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// MENU and BACK keep their default handling. H sets helpFlag to the devices topic and keeps the list open.
		// Any other key closes it. Every non-MENU, non-BACK key is then passed to the map.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) 
			return super.onKeyDown(keyCode, event);
		else {
			if (keyCode == KeyEvent.KEYCODE_H)
				cfgMgr.helpFlag = OmniConstants.HELP_DEVICES;
			else
			    finish();
			
			return cfgMgr.map.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "> onDestroy");
		// The shared reference is cleared only if it still points here, so a newer instance that
		// has already registered keeps its entry.
		if (cfgMgr.eventList == this) cfgMgr.eventList = null;
		super.onDestroy();
	}
	
	/**
	 * Reads its rows from cfgMgr.getEvents(). getView ignores convertView and inflates a new row
	 * for each call.
	 */
	class EventAdapter extends ArrayAdapter {
		EventAdapter(Activity context) {
			super(context, R.layout.row, cfgMgr.getEvents());
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;

			try {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row, null);

				TextView label = (TextView) row.findViewById(R.id.row_line_1);
				Device event = cfgMgr.getEvents().get(position);
				label.setText(event.id + " - " + event.name);
				label = (TextView) row.findViewById(R.id.row_line_2);
				// The speed is multiplied by FROM_MPS_TO_MPH with no rounding, followed by " mph
				// -" and the heading text for the bearing.
				label.setText((event.speed * OmniConstants.FROM_MPS_TO_MPH) + " mph -" + OmniUtils.getHeading(event.bearing));
				label = (TextView) row.findViewById(R.id.row_line_3);
				label.setText(event.address + "");

				ImageView icon = (ImageView) row.findViewById(R.id.icon_status);
				// A true status shows the ok icon; false shows the fail icon.
				icon.setImageResource(event.status ? R.drawable.ok : R.drawable.fail);
			} catch (Throwable t) {
				// The error is only logged; a row that failed partway is returned as filled so
				// far.
				Logger.log(TAG, ">> getView - exception:" + t);
			}

			return row;
		}

		Activity context;
	}

}
