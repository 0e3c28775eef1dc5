package com.soltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

/**
 * Shows the invitation from cfgMgr.friend and answers it. Accept sends "accept" and Deny sends
 * "remove", both for the friend's device ID. Either way the result is set and the screen closes.
 */
public class AcceptActivity extends Activity {
    private static final String TAG = "AcceptActivity";  // Logger label
    TextView lblAcceptMsg;
    private ConfigManager cfgMgr = ConfigManager.getInstance();

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Logger.log(TAG, "> onCreate");
        setContentView(R.layout.accept);
        
        // Show the invitation message
        lblAcceptMsg = (TextView)findViewById(R.id.lblAcceptInvite);
        // The layout's own label text is read and wrapped as "name (deviceID) <layout text> name".
        // This only works while the label still holds the layout text, so it must run once per
        // inflate.
        lblAcceptMsg.setText(cfgMgr.friend.name +  " (" + cfgMgr.friend.deviceID + ") " +
        		lblAcceptMsg.getText().toString() + " " + cfgMgr.friend.name );
        
        // Accept button management
        Button acceptButton = (Button) findViewById(R.id.btnAcceptInvite);
        acceptButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	// Send the accept message to the owner of the account 
                	cfgMgr.invite(OmniConstants.FRIENDS_ACCEPT, cfgMgr.friend.deviceID, 0);
                	setResult(RESULT_OK);
                    // Close the activity 
        			finish();
        			// Confirm message was sent
        			Toast.makeText(AcceptActivity.this, R.string.label_message_send_success, Toast.LENGTH_LONG).show();
                }
        });
        
        // Deny button management
        Button denyButton = (Button) findViewById(R.id.btnDenyInvite);
        denyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	// Send the remove message to the owner of the account 
                	cfgMgr.invite(OmniConstants.FRIENDS_REMOVE, cfgMgr.friend.deviceID, 0);
                	setResult(RESULT_OK);
                    // Close the activity 
        			finish();
        			// Confirm message was sent
        			Toast.makeText(AcceptActivity.this, R.string.label_message_send_success, Toast.LENGTH_LONG).show();
                }
        });
    }

    /*
     * Build the menus for the application
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, R.string.menu_back,     0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
		menu.add(0, R.string.menu_help,     0, R.string.menu_help).setIcon(R.drawable.help).setAlphabeticShortcut('H');
		return supRetVal;
	}

	/**
     * Standard menu control event
	 * @param menu object called to perform this action
	 */
	public boolean onOptionsItemSelected(MenuItem menu) {
		boolean retVal = true;
		Intent intent;
		switch (menu.getItemId()) {
		    case R.string.menu_help:
		        // Set before the help screen starts. The business list sets the search topic for its help key
		        // instead.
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
		// True only for back and help; any other item goes on to other handlers.
		return retVal;
	}
}
