/*
 * Lists the tracked devices held in the shared ConfigManager and turns list taps, context menu
 * picks, option menu picks and keys into actions on the map. On creation the activity registers
 * itself in cfgMgr.deviceList and creates a handler, and any message sent to that handler rebuilds
 * the list adapter. It then either asks ConfigManager for the device list or, when
 * cfgMgr.isCallOut is set, builds the list at once from the devices already held. Context menu
 * actions rely on cfgMgr.device being set from the long-pressed row before the shared menus object
 * runs them.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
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

public class DeviceListActivity extends ListActivity {
	
	private static final String TAG = "DevicesActivity";
	/**
	 * Shared state: the chosen device, the device list, the mode flags and the map are all read
	 * and written through this one instance.
	 */
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	public Handler handler;
	TextView selection;

	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");

		setContentView(R.layout.list);

		cfgMgr.deviceList = this;
		registerForContextMenu(getListView());

		// A Handler created here is bound to the UI thread, so a message posted from another
		// thread still rebuilds the adapter on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				updateList();
			}
		};
		
		// With isCallOut set, the device data is already present, so the list is drawn now instead
		// of being requested.
		if (!cfgMgr.isCallOut) {
			cfgMgr.requestDeviceList();
			
		} else {
			updateList();
		}
	}

	public void updateList() {
		Logger.log(TAG, ">> updateList");
		try {
			// A fresh adapter is built on each call, so the rows show the device list as it is at
			// that moment; if building it throws, the error is only logged and the previous
			// adapter stays.
			setListAdapter(new DeviceAdapter(this));
			selection = (TextView) findViewById(R.id.selection);
		} catch (Throwable t) {
			Logger.log(TAG, ">> updateList - exception:" + t);
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		super.onListItemClick(parent, v, position, id);
		Logger.log(TAG, ">> onListItemClick");
		
		// The row position indexes cfgMgr.devices directly; the map is centered on that device and
		// this screen then closes.
		cfgMgr.device = cfgMgr.devices.get(position);
		cfgMgr.menus.centerMapAtZoom(cfgMgr.device.getGeoPoint(), cfgMgr.device.getTitle(cfgMgr.map, R.string.option_device));
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setQwertyMode(true);

        // Because the list view was registered for context menus, menuInfo carries the position of
        // the long-pressed row.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The device is chosen while the menu is being built, so whichever item is picked later
		// applies to this device.
		cfgMgr.device = cfgMgr.devices.get(info.position);

		// Each item uses its label's string id as its item id; onContextItemSelected hands that id
		// on to the shared menus.
		menu.add(0, R.string.menu_device_details, 0,
				R.string.menu_device_details).setIcon(R.drawable.details)
				.setAlphabeticShortcut('D');
		
		menu.add(0, R.string.menu_display, 0, R.string.menu_display)
				.setIcon(R.drawable.map).setAlphabeticShortcut('M');

		menu.add(0, R.string.menu_hisory, 0, R.string.menu_hisory)
				.setIcon(R.drawable.history).setAlphabeticShortcut('H');
		
		// The locate, track, SMS and call entries are added only when the device id differs from
		// cfgMgr.phoneNumber.
		if (!cfgMgr.device.id.equals(cfgMgr.phoneNumber)) {
			menu.add(0, R.string.menu_where_are_you, 0, R.string.menu_where_are_you)
				.setIcon(R.drawable.location).setAlphabeticShortcut('L');

			menu.add(0, R.string.menu_track_device, 0,
					R.string.menu_track_device).setIcon(R.drawable.tracking)
					.setAlphabeticShortcut('T');

			menu.add(0, R.string.menu_send_sms, 0, R.string.menu_send_sms)
					.setIcon(R.drawable.sms).setAlphabeticShortcut('S');
		
			menu.add(0, R.string.menu_call_phone, 0, R.string.menu_call_phone)
					.setIcon(R.drawable.phone).setAlphabeticShortcut('P');
		}


		menu.add(0, R.string.menu_directions_to, 0, R.string.menu_directions_to)
				.setIcon(R.drawable.direction).setAlphabeticShortcut('R');
		
		menu.add(0, R.string.menu_directions_from, 0, R.string.menu_directions_from)
				.setIcon(R.drawable.direction).setAlphabeticShortcut('F');

		menu.add(0, R.string.menu_zones, 0, R.string.menu_zones)
				.setIcon(R.drawable.zone).setAlphabeticShortcut('Z');
		
		menu.add(0, R.string.menu_accidents, 0, R.string.menu_accidents)
				.setIcon(R.drawable.accident).setAlphabeticShortcut('C');
		
		menu.add(0, R.string.menu_weather, 0, R.string.menu_weather)
				.setIcon(R.drawable.weather).setAlphabeticShortcut('W');
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child activity closes this list as well; any other result leaves it open.
		if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}


	
	@Override
	// Called when a context menu item is clicked
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// mapMenuMode is reset before delegating, and the shared handler gets both the row
		// position and the item id.
		cfgMgr.mapMenuMode = false;
		return cfgMgr.menus.performDeviceMenu(this, info.position, item.getItemId());
	}	

	/**
	 * Invoked during init to give the Activity a chance to set up its Menu.
	 * 
	 * @param menu the Menu to which entries may be added
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, R.string.menu_back, 0, R.string.menu_back)
				.setIcon(R.drawable.back).setAlphabeticShortcut('B');
		menu.add(0, R.string.label_object_menu_help, 0,
				R.string.label_object_menu_help).setIcon(R.drawable.help)
				.setAlphabeticShortcut('H');
		return supRetVal;
	}

	/**
	 * Invoked when the user selects an item from the Menu.
	 * 
	 * @param item the Menu entry selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back and Help (as key H) are handled here. Every selection reports false.
		boolean retValue = false;
		switch (item.getItemId()) {
		case R.string.menu_back:
			finish();
		break;
		case R.string.label_object_menu_help:
			// Help reuses the H key path, which sets the help flag and then forwards the key to
			// the map.
			onKeyDown(KeyEvent.KEYCODE_H, null);
		break;

		default:
			break;
		}
		return retValue;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "> onDestroy");			
		// The reference is cleared only if it still points here, so a newer instance that has
		// already registered itself is not dropped.
		if (cfgMgr.deviceList == this) cfgMgr.deviceList = null;
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back keep their normal behaviour, and any other key except H closes this screen
		// first; H and those other keys then go to the map.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				return super.onKeyDown(keyCode, event);
				
			case KeyEvent.KEYCODE_H:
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
	 * Rows come from cfgMgr.getDevices() at construction, and getView calls it again to look up
	 * each row by position.
	 */
	class DeviceAdapter extends ArrayAdapter {

		Activity context;

		DeviceAdapter(Activity context) {
			
			super(context, R.layout.row, cfgMgr.getDevices());
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = null;
			try {
				LayoutInflater inflater = context.getLayoutInflater();
				// A new row is inflated on every call and convertView is not reused; if anything
				// below throws, the error is logged and a partly filled or null row is returned.
				row = inflater.inflate(R.layout.row, null);
				
				Device device = cfgMgr.getDevices().get(position);
				TextView label = (TextView) row.findViewById(R.id.row_line_1);
				label.setText(device.name + " - " + device.id);
				// The first line is red when status is true and green when it is false.
				label.setTextColor(device.status ? OmniConstants.COLOR_RED : OmniConstants.COLOR_GREEN);
			
				label = (TextView) row.findViewById(R.id.row_line_2);
				label.setText(device.speed*OmniConstants.FROM_MPS_TO_MPH + " mph -" + OmniUtils.getHeading(device.bearing));
				// The yellow threshold tests the stored speed, not the converted value: a stored
				// 31 turns the line yellow, while 30 keeps it white.
				label.setTextColor((device.speed>30) ? OmniConstants.COLOR_YELLOW : OmniConstants.COLOR_WHITE);
				
				label = (TextView) row.findViewById(R.id.row_line_3);
				label.setText(String.valueOf(device.address));
				
				ImageView image = (ImageView) row.findViewById(R.id.icon_status);
				image.setImageBitmap(device.image);
			
			} catch (Throwable t) {
				Logger.log(TAG, ">> getView - exception:" + t);		
			}
			return (row);
		}
	}
	
}
