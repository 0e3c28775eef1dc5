/*
 * Sends a free-text status update through ConfigManager.sendStatusUpdate. An empty message is
 * refused with a toast. A non-empty one is sent, the screen returns RESULT_OK and closes. The
 * options menu has Back and Help; Help sets the shared help flag before starting HelpActivity.
 */
package com.soltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

public class UpdateActivity extends Activity {

	private static final String TAG = "UpdateActivity";

	/**
	 * Shared singleton used both for sending and for passing the help topic to HelpActivity.
	 */
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	
	EditText updateMsg;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.update);
		
		updateMsg = (EditText) findViewById(R.id.txtUpdateMsg);
		
		Button updateButton = (Button) findViewById(R.id.btnUpdateStatus);
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only zero length is refused, so a message of just spaces is still sent.
				if(updateMsg.getText().toString().length() == 0) {
					Toast.makeText(UpdateActivity.this, R.string.label_invalid_input, Toast.LENGTH_LONG).show();
				} else {
					// The text is read at click time and passed as a String; the screen closes
					// right after the call.
					cfgMgr.sendStatusUpdate(updateMsg.getText().toString());
					setResult(RESULT_OK);
					finish();
					Toast.makeText(UpdateActivity.this, R.string.label_message_send_success, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Menu item ids reuse string resource ids, matched by the switch in onOptionsItemSelected.
		menu.add(0, R.string.menu_back, 0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
		menu.add(0, R.string.menu_help, 0, R.string.menu_help).setIcon(R.drawable.help).setAlphabeticShortcut('H');
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuState = true;
		switch (item.getItemId()) {
			case R.string.menu_back: finish(); break;
			case R.string.menu_help:
			{
				// Sets the HELP_DEVICES topic, the same one the SMS screen uses, before
				// HelpActivity starts.
				cfgMgr.helpFlag = OmniConstants.HELP_DEVICES;
				Intent intent = new Intent(this,HelpActivity.class);
				startActivity(intent);
				break;
			}
			default: menuState = false;
		}
		return menuState;
	}
}
