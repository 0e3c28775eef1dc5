/*
 * Lets the user choose a date for the current device's history and starts the history lookup for
 * that date. The chosen date lives in dateAndTime, which starts at the current time. The date
 * dialog opens on that value, and its listener writes the picked day back and refreshes the label.
 * The map button sends the label's formatted text, not the Calendar, to requestHistoryList with
 * MODE_START, opens the event list and closes this screen.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

import java.util.Calendar;

public class DeviceHistoryActivity extends Activity {
    private static final String TAG = "HistoryForm"; // Logger label
    TextView deviceID;
    TextView dateAndTimeLabel;
    private ConfigManager cfgMgr = ConfigManager.getInstance();
    /**
     * Only year, month and day are changed by the date listener, so the time of day from creation
     * is kept.
     */
    Calendar dateAndTime = Calendar.getInstance();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.history);
        Button b = (Button) findViewById(R.id.dateBtn);
        Logger.log(TAG, "> onCreate");
        TextView label = (TextView) findViewById(R.id.txtDevice);
        label.setText(cfgMgr.device.id);
        label = (TextView) findViewById(R.id.txtName);
        label.setText(cfgMgr.device.name);

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the dialog on the date already stored, so choosing again starts from the
                // last pick.
                new DatePickerDialog(DeviceHistoryActivity.this, dateSetListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        Button mapButton = (Button) findViewById(R.id.mapBtn);
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the label text, so the label must hold the formatted current date.
                // updateLabel keeps the two in step after every change.
                cfgMgr.requestHistoryList(dateAndTimeLabel.getText().toString(), OmniConstants.MODE_START);
                // The intent is built with cfgMgr.map as its context rather than this activity.
                Intent myIntent = new Intent(cfgMgr.map, EventListActivity.class);
                startActivity(myIntent);
                // Closing after starting the event list keeps this screen from staying in the back
                // stack.
                finish();
            }

        });
        // The title suffix stays empty when no device is selected.
        String termString = "";
        if (cfgMgr.device != null)
            termString = " (" + cfgMgr.device.id + " - " + cfgMgr.device.name + ")";
        this.setTitle(getString(R.string.form_history_title) + termString);
        // The label must be found before updateLabel runs, because updateLabel writes to it.
        dateAndTimeLabel = (TextView) findViewById(R.id.date);
        updateLabel();
    }

    // the callback received when the user "sets" the date in the dialog
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            // DatePicker months count from zero, as Calendar.MONTH does, so the value is stored
            // without change.
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    private void updateLabel() {
        dateAndTimeLabel.setText(OmniConstants.DATE_FORMAT.format(dateAndTime.getTime()));
    }

    /*
     * Build the menus for the application (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supRetVal = super.onCreateOptionsMenu(menu);
        menu.add(0, R.string.menu_back, 0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
        menu.add(0, R.string.menu_help, 0, R.string.menu_help).setIcon(R.drawable.help).setAlphabeticShortcut('H');
        return supRetVal;
    }

    /**
     * Standard menu control event
     * 
     * @param menu
     *            object called to perform this action
     */
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean retVal = true;
        Intent intent;
        switch (menu.getItemId()) {
        case R.string.menu_help:
            // helpFlag is set before HelpActivity starts, so the help screen opens on the devices
            // topic.
            cfgMgr.helpFlag = OmniConstants.HELP_DEVICES;
            intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            break;
        case R.string.menu_back:
            finish();
            break;
        default:
            // See to see if this will be processed by different handler.
            retVal = false;
            break;
        }
        return retVal;
    }
}
