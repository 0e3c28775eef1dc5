/*
 * Lets the user type a text message for the device currently held in the shared ConfigManager and
 * passes it to ConfigManager.sendSMS. The screen shows that device's id and name and rejects an
 * empty message with a toast. On a send it reports RESULT_OK and closes. The options menu offers
 * Back, which only finishes, and Help, which sets the shared help flag before opening
 * HelpActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

public class SendSMSActivity extends Activity {

	private static final String TAG = "SendSMSActivity";

	/**
	 * The shared singleton supplies device, sendSMS and helpFlag, so cfgMgr.device must already be
	 * set when this screen is created, because onCreate dereferences it.
	 */
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	

	EditText txtMessage;
		
	TextView txtPhoneNumber;
		

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.sms);
		

		txtMessage = (EditText) findViewById(R.id.txtMessage);
		
		txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
		// Shows the target as "id (name)", e.g. id 42 and name Car give "42 (Car)".
		txtPhoneNumber.setText(cfgMgr.device.id + " (" + cfgMgr.device.name + ")");

		
		Button okButton = (Button) findViewById(R.id.btnSendSMS);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both null and zero-length text count as empty; only non-empty text reaches
				// sendSMS.
				if(txtMessage.getText() == null || txtMessage.getText().length() == 0) {
					Toast.makeText(SendSMSActivity.this, R.string.label_message_send_error, Toast.LENGTH_LONG).show();
				} else {
					cfgMgr.sendSMS(cfgMgr.device.id, txtMessage.getText().toString());
					setResult(RESULT_OK);
					finish();
					Toast.makeText(SendSMSActivity.this, R.string.label_message_send_success, Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Each menu item's id is its string resource id, which is why onOptionsItemSelected
		// switches on the R.string constants.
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
				// The help flag is set on the shared manager before the start, so HelpActivity
				// reads it from there.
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
