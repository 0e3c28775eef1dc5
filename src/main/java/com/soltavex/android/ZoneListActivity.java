/*
 * Lists the zones of the selected device. onCreate registers the activity in cfgMgr.zoneList,
 * shows any zones already held, then asks the server for fresh ones. When an answer comes back
 * empty, ConfigManager calls updateList directly. A long press on a row opens a context menu, and
 * MenuActions runs the chosen command for that row's position. onDestroy removes the registration.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.Zone;
import com.soltavex.utils.Logger;

/**
 * Lists the zones of cfgMgr.device. It asks for them and registers itself in cfgMgr.zoneList, so
 * the answer rebuilds the list through handler.
 */
public class ZoneListActivity extends ListActivity {
	private static final String TAG = "ZoneListActivity";
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	/**
	 * Any message makes it rebuild the adapter; it is created in onCreate, so it is null before
	 * then.
	 */
	public Handler handler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.list);
		// Registered before the zone request is sent, so ConfigManager can reach this screen when
		// it applies the answer.
		cfgMgr.zoneList = this;
		registerForContextMenu(getListView());
		setTitle(getString(R.string.form_zone_title) + (cfgMgr.device == null ? "" : " (" + cfgMgr.device.name + ")"));
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				updateList();
			}
		};
		
		// Zones kept from the last answer are shown at once while the fresh request is pending.
		if (cfgMgr.zones != null) updateList();
		// With no device selected nothing is requested, since requestZoneList reads device.id.
		if (cfgMgr.device != null) cfgMgr.requestZoneList();
	}

	public void updateList() {
		Logger.log(TAG, ">> updateList");
		// A new adapter is built over whatever list cfgMgr.zones holds at this moment, so a list
		// replaced by a later answer is picked up on the next call.
		setListAdapter(new ZoneAdapter(this));
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so destroying an older instance does not
		// unregister a newer screen that has already registered itself.
		if (cfgMgr.zoneList == this) cfgMgr.zoneList = null;
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, R.string.menu_display, 0, R.string.menu_display).setIcon(R.drawable.map).setAlphabeticShortcut('S');
		menu.add(0, R.string.menu_accidents, 0, R.string.menu_accidents).setIcon(R.drawable.accident).setAlphabeticShortcut('C');
		menu.add(0, R.string.menu_weather, 0, R.string.menu_weather).setIcon(R.drawable.weather).setAlphabeticShortcut('W');
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		cfgMgr.mapMenuMode = false;
		// info.position is the row index, which matches the index in cfgMgr.zones because the
		// adapter is built over that list.
		return cfgMgr.menus.performZoneMenu(this, info.position, item.getItemId());
	}

	class ZoneAdapter extends ArrayAdapter<Zone> {
		Activity context;

		ZoneAdapter(Activity context) {
			super(context, R.layout.row, cfgMgr.zones);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(R.layout.row, null);
			Zone zone = cfgMgr.zones.get(position);
			((TextView) row.findViewById(R.id.row_line_1)).setText(zone.name + " - " + zone.type);
			((TextView) row.findViewById(R.id.row_line_2)).setText(zone.radius + " meters");
			((TextView) row.findViewById(R.id.row_line_3)).setText(zone.address);
			((ImageView) row.findViewById(R.id.icon_status)).setImageResource(zone.type.equals("G") ? R.drawable.green : R.drawable.red);
			return row;
		}
	}
}
