/*
 * Lists the friends held in cfgMgr.friends. onCreate registers the activity as cfgMgr.friendList
 * and creates a handler, then asks cfgMgr to request the friend list. No adapter is set here, so
 * rows appear only when a message reaches the handler and updateList builds the adapter. A tap or
 * a long press stores the chosen friend in cfgMgr.friend. Context menu choices go to
 * cfgMgr.menus.performFriendMenu, and keys other than MENU and BACK are forwarded to cfgMgr.map.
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
import com.soltavex.model.Friend;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

public class FriendListActivity extends ListActivity {
	private static final String TAG = "FriendListActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	TextView selection;
	public Handler handler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");

		setContentView(R.layout.list);
		registerForContextMenu(getListView());
		
		// Both the registration and the handler are in place before requestFriendList runs, so a
		// reply can reach this list through cfgMgr.friendList.
		cfgMgr.friendList = this;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateList();
			}
		};
		
		// Until the handler gets a message, the list shows no rows.
		cfgMgr.requestFriendList();
	}

	public void updateList() {
		 Logger.log(TAG, ">> updateList");
		 try {
			 // A new adapter over cfgMgr.friends is built on each call. An error is only logged.
			 setListAdapter(new FriendAdapter(this));
			 selection = (TextView) findViewById(R.id.selection);
		 } catch (Throwable t) {
			 Logger.log(TAG, ">> updateList - exception:" + t);
		 }
	 }

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		super.onListItemClick(parent, v, position, id);
		Logger.log(TAG, ">> onListItemClick");
		
		// A tap only records the friend; the list stays open.
		cfgMgr.friend = cfgMgr.friends.get(position);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Qwerty mode makes the menu respond to the alphabetic shortcuts set below.
		menu.setQwertyMode(true);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// The friend is chosen when the menu is built. A hidden status offers Share; any other value
		// offers Hide.
		cfgMgr.friend = cfgMgr.friends.get(info.position);
		if (cfgMgr.friend.myStatus == OmniConstants.FRIENDS_STATUS_HIDE)
			menu.add(0, R.string.menu_friend_status_share, 0, R.string.menu_friend_status_share).setIcon(R.drawable.accident).setAlphabeticShortcut('S');
		else
			menu.add(0, R.string.menu_friend_status_hide, 0, R.string.menu_friend_status_hide).setIcon(R.drawable.accident).setAlphabeticShortcut('H');
		
		// Remove is offered for every friend.
		menu.add(0, R.string.menu_friend_remove, 0, R.string.menu_friend_remove).setIcon(R.drawable.accident).setAlphabeticShortcut('R');
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// A cancelled result from a started activity closes this list. Any other result keeps it
		// open, and requestCode is not checked.
		if (resultCode == RESULT_CANCELED) 
			finish();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// cfgMgr.friend was already set to this row when the menu was built.
		return cfgMgr.menus.performFriendMenu(this, info.position, item.getItemId());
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
			// Help reuses the key path with a null KeyEvent.
			onKeyDown(KeyEvent.KEYCODE_H, null);
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "> onDestroy");
		// The reference is cleared only if it still points here, so a newer instance keeps its
		// registration.
		if (cfgMgr.friendList == this) cfgMgr.friendList = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) 
			return super.onKeyDown(keyCode, event);
		else {
			// H sets helpFlag to the devices topic and keeps the list open. Other keys close it. All of them are
			// then passed to the map.
			if (keyCode == KeyEvent.KEYCODE_H)
				cfgMgr.helpFlag = OmniConstants.HELP_DEVICES;
			else
			    finish();
			
			return cfgMgr.map.onKeyDown(keyCode, event);
		}
	}
	

	/**
	 * Backed by cfgMgr.friends. getView ignores convertView and inflates a new row for each
	 * position.
	 */
	class FriendAdapter extends ArrayAdapter {
		FriendAdapter(Activity context) {
			super(context, R.layout.row, cfgMgr.friends);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;

			try {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row, null);

				Friend friend = cfgMgr.friends.get(position);
				
				TextView label = (TextView) row.findViewById(R.id.row_line_1);
				// For example, a friend named Ann with device 42 shows "Ann - 42".
				label.setText(friend.name + " - " + friend.deviceID);
				label = (TextView) row.findViewById(R.id.row_line_2);
				label.setText(friend.date);
				label = (TextView) row.findViewById(R.id.row_line_3);
				// A hidden status shows hidden, a shared one sharing, and any other value leaves the line
				// blank.
				label.setText(friend.myStatus == OmniConstants.FRIENDS_STATUS_HIDE ? getString(R.string.lbl_hidden) : friend.myStatus == OmniConstants.FRIENDS_STATUS_SHARE ? getString(R.string.lbl_sharing) : "");

				ImageView icon = (ImageView) row.findViewById(R.id.icon_status);
				// The icon is the friend's own bitmap, not a fixed drawable.
				icon.setImageBitmap(friend.image);
			} catch (Throwable t) {
				// The error is only logged, and the row is returned as filled so far.
				Logger.log(TAG, ">> getView - exception:" + t);
			}

			return row;
		}

		Activity context;
	}
}
