/*
 * Shows the direction entries held in ConfigManager and opens the map centered on an entry when it
 * is tapped or chosen from its context menu. onCreate registers the activity in
 * cfgMgr.directionList and creates a handler but sets no adapter, so rows appear only once
 * updateList runs, either directly or through a message to that handler. Rows and actions both
 * index cfgMgr.directions by position. Unlike the device list, this screen stays open beneath the
 * map it starts.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.Direction;
import com.soltavex.utils.Logger;

public class DirectionListActivity extends ListActivity {
	
	private static final String TAG = "DirectionListActivity";
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	public Handler handler;
	TextView selection;

	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");

		setContentView(R.layout.list);

		cfgMgr.directionList = this;
		registerForContextMenu(getListView());

		// The handler is bound to the UI thread, and each message rebuilds the adapter from the
		// current directions.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				updateList();
			}
		};
	}

	public void updateList() {
		Logger.log(TAG, ">> updateList");
		try {
			// If building the adapter throws, the error is logged and the list keeps its previous
			// adapter.
			setListAdapter(new DirectionAdapter(this));
			selection = (TextView) findViewById(R.id.selection);
		} catch (Throwable t) {
			Logger.log(TAG, ">> updateList - exception:" + t);
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		
		super.onListItemClick(parent, v, position, id);
		Logger.log(TAG, ">> onListItemClick");
		
		// A tap shows the tapped direction on the map, as the display item does.
		Direction direction = cfgMgr.directions.get(position);
		cfgMgr.menus.centerMapAtZoom(direction.getGeoPoint(), direction.getTitle(cfgMgr.map));
		
		// The map is centered first and then brought to the front as a new activity.
		Intent myIntent = new Intent(this, OmniMap.class);
		startActivity(myIntent);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		Logger.log(TAG, ">> onCreateContextMenu");
		
		// Only one item is offered; its string id doubles as the item id that the switch below
		// tests.
		menu.add(0, R.string.menu_display, 0, R.string.menu_display)
				.setIcon(R.drawable.map).setAlphabeticShortcut('S');
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean retval = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The lookup happens before the switch, so the position must be valid for
		// cfgMgr.directions even for items this method does not handle.
		Direction direction = cfgMgr.directions.get(info.position);
		
		switch (item.getItemId()) {
		
			case R.string.menu_display: {
				
				cfgMgr.menus.centerMapAtZoom(direction.getGeoPoint(), direction.getTitle(cfgMgr.map));
				
				Intent intent = new Intent(this, OmniMap.class);
				startActivity(intent);
				retval = true;				
				break;
			}

			default:
				// Unknown ids fall back to the platform's own handling.
				retval = super.onContextItemSelected(item);
				break;
		}
		return retval;
	}	
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "> onDestroy");			
		// The reference is cleared only while it still points to this instance.
		if (cfgMgr.directionList == this) cfgMgr.directionList = null;
		super.onDestroy();
	}

	class DirectionAdapter extends ArrayAdapter {

		Activity context;

		DirectionAdapter(Activity context) {
			
			// The adapter is backed by the cfgMgr.directions list itself, the same list that
			// getView and the click handlers read.
			super(context, R.layout.row, cfgMgr.directions);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = null;
			try {
				LayoutInflater inflater = context.getLayoutInflater();
				// A new row is inflated on each call; on error the exception is logged and the row
				// may come back null or partly filled.
				row = inflater.inflate(R.layout.row, null);
				
				TextView label = (TextView) row.findViewById(R.id.row_line_1);
				Direction direction = cfgMgr.directions.get(position);
				label.setText(direction.name);
			
				label = (TextView) row.findViewById(R.id.row_line_2);
				label.setText(direction.address);
				
				label = (TextView) row.findViewById(R.id.row_line_3);
				label.setText(direction.description);
				
				ImageView image = (ImageView) row.findViewById(R.id.icon_status);
				// Every direction row shows the same direction icon.
				image.setImageResource(R.drawable.direction);
			
			} catch (Throwable t) {
				Logger.log(TAG, ">> getView - exception:" + t);		
			}
			return (row);
		}
	}
	
}
