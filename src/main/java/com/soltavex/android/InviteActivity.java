/*
 * Sends a friend invitation for one phone number. Browse starts the system picker over contact
 * phone data, and onActivityResult copies the chosen number back into the phone field. Send
 * refuses a blank field; otherwise it hands the number and the free message to cfgMgr.invite with
 * status 0, which queues the request. The activity then finishes with RESULT_OK. All server
 * traffic goes through the shared ConfigManager, so this screen only collects input.
 */
package com.soltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

/**
 * Invites a phone, typed or picked from the contacts, to be a friend.
 */
public class InviteActivity extends Activity {
	private static final String TAG = "InviteActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	EditText txtPhone;
	EditText txtMessage;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.invite);
		setTitle(R.string.form_invite_title);
		
		txtPhone = (EditText) findViewById(R.id.txtInvitePhone);
		txtMessage = (EditText) findViewById(R.id.txtInviteMessage);
		
		Button browseButton = (Button) findViewById(R.id.btnBrowse);
		browseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(pick, OmniConstants.SELECT_CONTACT_RESULT);
			}
		});
		
		Button sendButton = (Button) findViewById(R.id.btnSendInvite);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is trimmed first, so a number made only of spaces counts as empty and
				// gets the invalid-input toast instead of a request.
				String phone = txtPhone.getText().toString().trim();
				if (phone.length() == 0) {
					Toast.makeText(InviteActivity.this, R.string.label_invalid_input, Toast.LENGTH_LONG).show();
				} else {
					cfgMgr.invite(OmniConstants.FRIENDS_INVITE, phone, 0, txtMessage.getText().toString());
					setResult(RESULT_OK);
					finish();
					Toast.makeText(InviteActivity.this, R.string.label_message_send_success, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked contact's number fills the phone field, as digits like the app's phone ids.
		if (requestCode == OmniConstants.SELECT_CONTACT_RESULT && resultCode == RESULT_OK && data != null) {
			Cursor c = getContentResolver().query(data.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (c != null) {
				// Only the first row of the result is read, and every non-digit is dropped, so
				// "(555) 010-2000" becomes "5550102000"; the cursor is closed whether or not a row
				// came back.
				if (c.moveToFirst()) txtPhone.setText(c.getString(0).replaceAll("[^0-9]", ""));
				c.close();
			}
		}
	}
}
