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

import com.soltavex.model.Business;
import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

/**
 * Lists cfgMgr.businesses. It stores itself in cfgMgr.businessList so a message sent to its
 * handler can rebuild the list.
 */
public class BusinessListActivity extends ListActivity {
	private static final String TAG = "BusinessListActivity";  // Logger label
    private ConfigManager cfgMgr = ConfigManager.getInstance();
    public Handler handler;

    class BusinessAdapter extends ArrayAdapter {
        Activity context;

        // Define the class to manage the list elements
        BusinessAdapter(Activity _context) {
            // The adapter holds the shared cfgMgr.businesses list itself, so rows follow that
            // list's current order and size.
            super(_context, R.layout.row, cfgMgr.businesses);
            context = _context;
        }

        // Override the display method
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused. If filling a
            // field throws, the error is logged and the row comes back only partly filled, or null
            // if inflation failed.
            View row = null;
            try {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(R.layout.row, null);
                Business business = cfgMgr.businesses.get(position);
                TextView label = (TextView) row.findViewById(R.id.row_line_1);
                label.setText(business.name);
                label = (TextView) row.findViewById(R.id.row_line_2);
                label.setText(business.address.toString());
                label = (TextView) row.findViewById(R.id.row_line_3);
                label.setText(business.phone);
                ImageView icon = (ImageView) row.findViewById(R.id.icon_status);
                icon.setImageResource(R.drawable.business);

            } catch (Throwable e) {
                Logger.log(TAG, ">> getView - exception:" + e);
            }
            return (row);
        }
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Logger.log(TAG, "> onCreate");
        setContentView(R.layout.list);
        
        // Load the handle for this activity
        cfgMgr.businessList = this;

        // Set the context menu for the activity
        registerForContextMenu(getListView());

        // Update the list if a message is received
        handler = new Handler() {
            public void handleMessage(Message msg) {
                updateList();
            }
        };
        // Update the list 
        if (cfgMgr.businesses != null) {
            updateList();
        }
    }
    TextView selection;

    /**
     * Set the list adapter so the items in the array are shown. If an exception occurs, log the error.
     */
    public void updateList() {
        Logger.log(TAG, ">> updateList");
        try {
            // Each refresh installs a new adapter instead of notifying the old one.
            setListAdapter(new BusinessAdapter(this));
            selection = (TextView) findViewById(R.id.selection);
        } catch (Throwable e) {
            Logger.log(TAG, ">> updateList - exception:" + e);
        }
    }

    /**
     * Select the business object that was selected and move there.
     * 
     * @param parent
     *            List view that was selected
     * @param v
     *            View object selected
     * @param position
     *            position in array selected
     * @param id
     *            row ID selected
     */
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);
        Logger.log(TAG, ">> onListItemClick");
        // The position indexes cfgMgr.businesses directly, matching the adapter's order. The map
        // is centered on that business and the list closes.
        cfgMgr.business = cfgMgr.businesses.get(position);
        cfgMgr.menus.centerMapAtZoom(cfgMgr.business.getGeoPoint(), cfgMgr.business.getTitle(cfgMgr.map));
        finish();

    }

    /**
     * Add the items to the context menu
     * 
     * @param menu
     *            Menu that was selected
     * @param v
     *            View that we are currently using
     * @param menuInfo
     *            Information about the menu that was selected
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Shows the alphabetic shortcuts given below.
        menu.setQwertyMode(true);
        Logger.log(TAG, ">> onCreateContextMenu");
        menu.add(0, R.string.menu_add,              0, R.string.menu_add).setIcon(R.drawable.add).setAlphabeticShortcut('A');
        menu.add(0, R.string.menu_display,          0, R.string.menu_display).setIcon(R.drawable.map).setAlphabeticShortcut('S');
        menu.add(0, R.string.menu_call_phone,       0, R.string.menu_call_phone).setIcon(R.drawable.phone).setAlphabeticShortcut('P');
        menu.add(0, R.string.menu_directions_to,    0, R.string.menu_directions_to).setIcon(R.drawable.direction).setAlphabeticShortcut('T');
        menu.add(0, R.string.menu_directions_from,  0, R.string.menu_directions_from).setIcon(R.drawable.direction).setAlphabeticShortcut('F');
        menu.add(0, R.string.menu_accidents,        0, R.string.menu_accidents).setIcon(R.drawable.accident).setAlphabeticShortcut('C');
        menu.add(0, R.string.menu_weather,          0, R.string.menu_weather).setIcon(R.drawable.weather).setAlphabeticShortcut('W');
    }

    /**
     * Process the selected context menu item
     * 
     * @param item
     *            the item was was selected from the menu
     * @return True if the element was handled, false otherwise
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Cleared before delegating. The list position, not a map item, picks the business.
        cfgMgr.mapMenuMode = false;
        return cfgMgr.menus.performBusinessMenu(this, info.position, item.getItemId());
    }
    
    /*
     * Build the menus for the application
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, R.string.menu_back,     0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
		menu.add(0, R.string.label_object_menu_help,     0, R.string.label_object_menu_help).setIcon(R.drawable.help).setAlphabeticShortcut('H');
		return supRetVal;
	}

    /**
     * Standard menu control event
	 * @param menu object called to perform this action
	 */
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		case R.string.menu_back:
			finish();
			break;
		case R.string.label_object_menu_help:
			onKeyDown(KeyEvent.KEYCODE_H, null);
			break;
		default:
			// See to see if this will be processed by different handler.
			break;
		}
		// Always false, even for back, so the framework still processes every item.
		return false;
	}

    @Override
	protected void onDestroy() {
    	Logger.log(TAG, "> onDestroy");
	    if (cfgMgr.businessList == this) cfgMgr.businessList = null;
	    super.onDestroy();
	}

	/**
	 * MENU gets default handling. Every other key, including back, closes the list, except H,
	 * which sets helpFlag to the search topic. The key is then passed to the map's handler so it acts there.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            if(keyCode == KeyEvent.KEYCODE_H)
                cfgMgr.helpFlag = OmniConstants.HELP_SEARCH;
            else
                finish();
            retVal = cfgMgr.map.onKeyDown(keyCode, event);
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }
}
