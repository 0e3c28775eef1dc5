/*
 * Lists the saved places in cfgMgr.favorites and acts on them. onCreate registers the activity as
 * cfgMgr.favList, resets placeMode and builds a first adapter. It then reloads the favorites with
 * setPlaces and rebuilds the adapter through updateList. Other code, such as the favorite form
 * after an edit, posts to the handler to rebuild the list again. A tap centers the map on the
 * place and closes the list. Context menu choices go to cfgMgr.menus.performFavoriteMenu, and keys
 * other than MENU and BACK go to cfgMgr.map.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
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
import com.soltavex.model.Place;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

public class FavoriteListActivity extends ListActivity {
	private static final String TAG = "FavoritesActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	TextView selection;
	public Handler handler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		
		// Registration makes this list reachable through cfgMgr.favList, which the favorite form
		// uses to post a refresh after an edit.
		cfgMgr.favList = this;
		setContentView(R.layout.list);
		registerForContextMenu(getListView());
		
		// Any value other than UPDATE_MODE makes FavoriteActivity add rather than edit. The edit path
		// has to set UPDATE_MODE before opening it.
		cfgMgr.placeMode = OmniConstants.LIST_MODE;
		// Handing the places cursor to startManagingCursor ties its lifecycle to this activity's
		// lifecycle.
		Cursor c = cfgMgr.placesDbAdapter.getCursor();
		startManagingCursor(c);
		// This first adapter uses the favorites as they stand before setPlaces reloads them below.
		setListAdapter(new PlaceAdapter(this));

		// Any message only rebuilds the adapter from the current favorites.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateList();
			}
		};
		
		// The adapter is rebuilt only if the reload leaves favorites non-null; otherwise the first
		// adapter stays.
		cfgMgr.setPlaces();
		if (cfgMgr.favorites != null) 
			updateList();
	}
	
	public void updateList() {
		 Logger.log(TAG, ">> updateList");
		 try {
			 // A new adapter is built on each call. An error is only logged and leaves the old
			 // adapter showing.
			 setListAdapter(new PlaceAdapter(this));
			 selection = (TextView) findViewById(R.id.selection);
		 } catch (Throwable t) {
			 Logger.log(TAG, ">> updateList - exception:" + t);
		 }
	 }
	
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		super.onListItemClick(parent, v, position, id);
		Logger.log(TAG, ">> onListItemClick");

		// The position indexes cfgMgr.favorites, the list the adapter shows. The chosen place
		// stays in cfgMgr.place for later use.
		cfgMgr.place = cfgMgr.favorites.get(position);
		cfgMgr.menus.centerMapAtZoom(cfgMgr.place.getGeoPoint(), cfgMgr.place.getTitle(cfgMgr.map));
		// The map is centered before the list closes.
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Logger.log(TAG, ">> onCreateContextMenu");
		
		// Item IDs are string resources, so performFavoriteMenu can compare the chosen ID with
		// these constants.
		menu.add(0, R.string.menu_edit, 0, R.string.menu_edit).setIcon(R.drawable.edit).setAlphabeticShortcut('E');
		menu.add(0, R.string.menu_detail, 0, R.string.menu_detail).setIcon(R.drawable.details).setAlphabeticShortcut('L');
		menu.add(0, R.string.menu_delete, 0, R.string.menu_delete).setIcon(R.drawable.delete).setAlphabeticShortcut('D');
		menu.add(0, R.string.menu_display, 0, R.string.menu_display).setIcon(R.drawable.map).setAlphabeticShortcut('S');
		menu.add(0, R.string.menu_call_phone, 0, R.string.menu_call_phone).setIcon(R.drawable.phone).setAlphabeticShortcut('P');
		menu.add(0, R.string.menu_directions_to, 0, R.string.menu_directions_to).setIcon(R.drawable.direction).setAlphabeticShortcut('T');
		menu.add(0, R.string.menu_directions_from, 0, R.string.menu_directions_from).setIcon(R.drawable.direction).setAlphabeticShortcut('F');
		menu.add(0, R.string.menu_accidents, 0, R.string.menu_accidents).setIcon(R.drawable.accident).setAlphabeticShortcut('C');
		menu.add(0, R.string.menu_weather, 0, R.string.menu_weather).setIcon(R.drawable.weather).setAlphabeticShortcut('W');
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// The shared mapMenuMode flag is cleared before delegating, as the event list does.
		cfgMgr.mapMenuMode = false;
		
		// info.position is the row the menu was opened on.
		return cfgMgr.menus.performFavoriteMenu(this, info.position, item.getItemId());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
	
		// The super result is returned; the two items added here do not change it.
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
			// Help reuses the key path with a null KeyEvent, which is then passed to the map.
			onKeyDown(KeyEvent.KEYCODE_H, null);
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) 
			return super.onKeyDown(keyCode, event);
		else {
			// H sets helpFlag to the general topic and keeps the list open. Other keys close it. All of them are
			// then passed to the map.
			if (keyCode == KeyEvent.KEYCODE_H)
				cfgMgr.helpFlag = OmniConstants.HELP_GENERAL;
			else
			    finish();
			
			return cfgMgr.map.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "> onDestroy");
		// The reference is cleared only if it still points here, so a newer registered instance
		// keeps it.
		if (cfgMgr.favList == this) cfgMgr.favList = null;
		super.onDestroy();
	}
	
	
	/**
	 * Backed by cfgMgr.favorites. getView ignores convertView, inflates a new row each time, and
	 * reads the place at the same position.
	 */
	class PlaceAdapter extends ArrayAdapter {
		PlaceAdapter(Activity context) {
			super(context, R.layout.row, cfgMgr.favorites);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;

			try {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row, null);

				Place place = cfgMgr.favorites.get(position);
				
				TextView label = (TextView) row.findViewById(R.id.row_line_1);
				label.setText(place.name);
				label = (TextView) row.findViewById(R.id.row_line_2);
				label.setText(place.phone);
				label = (TextView) row.findViewById(R.id.row_line_3);
				// The third line shows the address object's toString text.
				label.setText(place.address.toString());

				ImageView icon = (ImageView) row.findViewById(R.id.icon_status);
				// Every favorite shows the same icon.
				icon.setImageResource(R.drawable.favorite);
			} catch (Throwable t) {
				// The error is only logged, and the row is returned as filled so far.
				Logger.log(TAG, ">> getView - exception:" + t);
			}

			return row;
		}

		Activity context;
	}
}
