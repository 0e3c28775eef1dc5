/*
 * Shows the status fields of the currently selected device and lets the user step through all
 * devices with Next and Previous buttons that wrap around at both ends. The shared ConfigManager
 * holds the state: index is the position in getDevices(), and device is the record that populate
 * reads. Each button first moves the selection with setDevice and then calls populate, so the
 * labels follow the new device. Options menu choices and most keys are handed to shared handlers,
 * which get the current index.
 */
package com.soltavex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniUtils;

/**
 * Provide the status information for a device.
 *
 */
public class DeviceDetailsActivity extends Activity{
	private static final String TAG = "DeviceDetailsActivity";  // Logger label
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.details);
        
        Button nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	// Wraps forward when the index is on the last entry or past it. With 5 devices,
		    	// index 4 goes to setDevice(0) and index 2 goes to setDevice(3). With an empty
		    	// list, size() - 1 is -1, so index 0 also goes to setDevice(0).
		    	if (cfgMgr.index >= cfgMgr.getDevices().size() - 1)
		    		cfgMgr.setDevice(0);
		    	else
		    		cfgMgr.setDevice(cfgMgr.index+1);
	    		// populate reads cfgMgr.device, not the index, so it shows whatever record
	    		// setDevice left as current.
	    		populate();
		    }});
        Button previousButton = (Button) findViewById(R.id.previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	// Wraps backward from the first entry to the last one. With 5 devices, index 0
		    	// goes to setDevice(4), and index 3 goes to setDevice(2).
		    	if (cfgMgr.index <= 0)
		    		cfgMgr.setDevice(cfgMgr.getDevices().size()-1);
		    	else
		    		cfgMgr.setDevice(cfgMgr.index-1);
	    		populate();
		    }});
        // Fills the screen once at creation with the device that is already selected.
        populate();
    }
    
    /**
     * Writes each device field into its label through String.valueOf, so a null string field shows
     * as the text "null". Units are added to frequency, distance and speed.
     */
    public void populate() {
    	TextView label = (TextView)findViewById(R.id.txt_device_id);
    	label.setText(String.valueOf(cfgMgr.device.id));

    	label = (TextView)findViewById(R.id.txt_device_name);
    	label.setText(String.valueOf(cfgMgr.device.name));

    	label = (TextView)findViewById(R.id.txt_device_status);
    	label.setText(String.valueOf(cfgMgr.device.status));

    	label = (TextView)findViewById(R.id.txt_device_latitude);
    	label.setText(String.valueOf(cfgMgr.device.lat));

    	label = (TextView)findViewById(R.id.txt_device_longitude);
    	label.setText(String.valueOf(cfgMgr.device.lng));

    	label = (TextView)findViewById(R.id.txt_device_altitude);
    	label.setText(String.valueOf(cfgMgr.device.alt));

    	label = (TextView)findViewById(R.id.txt_device_frequency);
    	label.setText(String.valueOf(cfgMgr.device.frequency) + " seconds");

    	label = (TextView)findViewById(R.id.txt_device_distance);
    	label.setText(String.valueOf(cfgMgr.device.distance) + " meters");

    	label = (TextView)findViewById(R.id.txt_device_speed);
    	// The multiplication and the " mph" concatenation both happen inside valueOf. A speed of 0
    	// shows as the converted product followed by " mph".
    	label.setText(String.valueOf(cfgMgr.device.speed * OmniConstants.FROM_MPS_TO_MPH + " mph"));

    	label = (TextView)findViewById(R.id.txt_device_heading);
    	// Shows the numeric bearing, then the text that OmniUtils.getHeading returns for that
    	// bearing.
    	label.setText(String.valueOf(cfgMgr.device.bearing) + " - " + OmniUtils.getHeading(cfgMgr.device.bearing));

    	label = (TextView)findViewById(R.id.txt_device_accuracy);
    	label.setText(String.valueOf(cfgMgr.device.accuracy));

    	label = (TextView)findViewById(R.id.txt_device_address);
    	label.setText(String.valueOf(cfgMgr.device.address.street));
    	
    	label = (TextView)findViewById(R.id.txt_user_city);
    	label.setText(String.valueOf(cfgMgr.device.address.city));
    	
    	label = (TextView)findViewById(R.id.txt_user_state);
    	label.setText(String.valueOf(cfgMgr.device.address.state));
    	
    	label = (TextView)findViewById(R.id.txt_user_country);
    	label.setText(String.valueOf(cfgMgr.device.address.country));
    	
    	label = (TextView)findViewById(R.id.txt_records);
    	// The counter is 1-based. Index 2 of 5 devices shows "3/5".
    	label.setText(String.valueOf(cfgMgr.index + 1) + "/" + String.valueOf(cfgMgr.getDevices().size()));
    }
    
	/*
     * Build the menus for the application
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's id is its own string resource id, and those are the ids that
		// onOptionsItemSelected passes on to performDeviceMenu.
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, R.string.menu_track_device,     0, R.string.menu_track_device).setIcon(R.drawable.tracking).setAlphabeticShortcut('T');
		menu.add(0, R.string.menu_display,          0, R.string.menu_display).setIcon(R.drawable.map).setAlphabeticShortcut('M');
		menu.add(0, R.string.menu_send_sms,         0, R.string.menu_send_sms).setIcon(R.drawable.sms).setAlphabeticShortcut('S');
		menu.add(0, R.string.menu_call_phone,       0, R.string.menu_call_phone).setIcon(R.drawable.phone).setAlphabeticShortcut('P');
		menu.add(0, R.string.menu_hisory,           0, R.string.menu_hisory).setIcon(R.drawable.history).setAlphabeticShortcut('H');
		menu.add(0, R.string.menu_zones,            0, R.string.menu_zones).setIcon(R.drawable.zone).setAlphabeticShortcut('Z');
		menu.add(0, R.string.menu_directions_to,    0, R.string.menu_directions_to).setIcon(R.drawable.direction).setAlphabeticShortcut('R');
		menu.add(0, R.string.menu_directions_from,  0, R.string.menu_directions_from).setIcon(R.drawable.direction).setAlphabeticShortcut('F');
		return supRetVal;
	}

	/**
     * Standard menu control event
	 * @param menu object called to perform this action
	 */
	public boolean onOptionsItemSelected(MenuItem menu) {
	    // Clears the shared mapMenuMode flag, then returns the result of the shared device-menu
	    // handler, which gets this activity, the current index and the chosen item id.
	    cfgMgr.mapMenuMode = false;
	    return cfgMgr.menus.performDeviceMenu(this, cfgMgr.index, menu.getItemId());
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU and BACK get default handling. Any other key closes the screen, except H, which
        // sets helpFlag to the devices topic. The key is then passed to the map's handler.
        boolean retVal = false;
        // H leaves this screen open. Any other forwarded key calls finish before the map's handler
        // runs, and the map's return value becomes this method's result.
        if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_H)
                cfgMgr.helpFlag = OmniConstants.HELP_DEVICES;
            else
                finish();
            retVal = cfgMgr.map.onKeyDown(keyCode, event);
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }
}
