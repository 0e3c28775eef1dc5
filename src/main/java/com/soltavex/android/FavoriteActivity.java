/*
 * Form that edits the fields of cfgMgr.place and saves them. onCreate fills the inputs from that
 * object, so cfgMgr.place and its address must already be set before this activity starts. Saving,
 * from the button or the Save menu item, copies the inputs back into the same object. It then
 * updates or inserts through placesDbAdapter and reloads the shared favorites with setPlaces. If a
 * favorites list is open after an edit, it is told to refresh.
 */
package com.soltavex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;

/**
 * Edits or adds cfgMgr.place. placeMode UPDATE_MODE means edit; any other value means add.
 */
public class FavoriteActivity extends Activity {
	private static final String TAG = "FavoriteActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	
	/**
	 * Input fields, looked up in onCreate and read back in savePlace.
	 */
	EditText txtPlacename,txtPhoneNumber;
	EditText txtAddress,txtCity;
	EditText txtState,txtCountry;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		
		setContentView(R.layout.favorite);
		
		txtPlacename = (EditText) findViewById(R.id.txtPlaceName);
		txtPlacename.setText(cfgMgr.place.name);
		txtPhoneNumber = (EditText) findViewById(R.id.txtPlacePhoneNumber);
		txtPhoneNumber.setText(cfgMgr.place.phone);
		txtAddress = (EditText) findViewById(R.id.txtPlaceAddress);
		txtAddress.setText(cfgMgr.place.address.street);
		txtCity = (EditText) findViewById(R.id.txtPlaceCity);
		txtCity.setText(cfgMgr.place.address.city);
		txtState = (EditText) findViewById(R.id.txtPlaceState);
		txtState.setText(cfgMgr.place.address.state);
		txtCountry = (EditText) findViewById(R.id.txtPlaceCountry);
		txtCountry.setText(cfgMgr.place.address.country);
		
		// The title follows placeMode, so the caller has to set the mode before opening this form.
		setTitle(cfgMgr.placeMode == OmniConstants.UPDATE_MODE ? getString(R.string.form_edit_favorite_title) 
				                        : getString(R.string.form_add_favorite_title));
		
		// The button and the Save menu item both call savePlace.
		Button okButton = (Button) findViewById(R.id.btnSavePlace);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePlace();
			}
		});
	}
	
	private void savePlace() {
		String name = txtPlacename.getText().toString();
		
		// An empty name shows a dialog and leaves the form open with nothing saved. A name of only
		// spaces has a nonzero length and passes this check.
		if (name.length() == 0) {
			cfgMgr.showDialog(this, R.string.label_valid_error, R.string.label_invalid_place);
		} else {
			// The form's values are taken in both modes; edit mode replaces the row, add mode
			// inserts a new one.
			cfgMgr.place.name = name;
			cfgMgr.place.phone = txtPhoneNumber.getText().toString();
			cfgMgr.place.address.street = txtAddress.getText().toString();
			cfgMgr.place.address.city = txtCity.getText().toString();
			cfgMgr.place.address.state = txtState.getText().toString();
			cfgMgr.place.address.country = txtCountry.getText().toString();
			if (cfgMgr.placeMode == OmniConstants.UPDATE_MODE) {
				cfgMgr.placesDbAdapter.update(cfgMgr.place);
				
				// Only an edit notifies the open favorites list. Its handler just rebuilds the
				// list, so the message needs no content.
				if (cfgMgr.favList != null)
					cfgMgr.favList.handler.sendMessage(cfgMgr.favList.handler.obtainMessage());
			} else 
			    cfgMgr.placesDbAdapter.insert(cfgMgr.place);
			
			// Reloads the shared favorites after the database write, so later lists show the saved
			// row.
			cfgMgr.setPlaces();
			// RESULT_OK lets the caller tell a save apart from Back, which leaves the default
			// result.
			setResult(RESULT_OK);

			Toast.makeText(this,R.string.label_record_saved_success, Toast.LENGTH_LONG).show();
			finish();
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// MENU and BACK keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) 
			return super.onKeyDown(keyCode, event);
		else {
			// H sets helpFlag to the general topic here and keeps the form open. Other keys close it.
			if (keyCode == KeyEvent.KEYCODE_H)
				cfgMgr.helpFlag = OmniConstants.HELP_GENERAL;
			else
			    finish();
			
			// Every key except MENU and BACK reaches the map, including H.
			return cfgMgr.map.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, R.string.menu_back, 0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
		// S is the shortcut for Save; it runs the same savePlace as the button.
		menu.add(0, R.string.menu_save, 0, R.string.menu_save).setIcon(R.drawable.save).setAlphabeticShortcut('S');
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.menu_back:
			finish();
			break;
		case R.string.menu_save:
			savePlace();
			break;
		}
		// false is returned whichever item was chosen.
		return false;
	}
}
