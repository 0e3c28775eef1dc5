/*
 * Edits the account, map, GPS and tracking settings held in the shared ConfigManager, laid out as
 * four tabs of one layout. onCreate builds the tabs, binds each tab's widgets to fields, then
 * copies the current values into them. Every tab's save button goes through saveSettings, which
 * checks the fields in a fixed order, shows a dialog for the first bad one and stops. When all
 * pass, it writes them back to ConfigManager, builds a validation request with the account, phone,
 * names and last known location, hands it to cfgMgr.validate and closes. The map tab's spinners
 * write their choice into ConfigManager as soon as it changes.
 */
package com.soltavex.android;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import com.soltavex.model.ConfigManager;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniUtils;

public class SettingsActivity extends TabActivity  {
	private static final String TAG = "SettingsForm";
	
	
	/**
	 * All reads and writes go to this shared singleton, so a saved value is seen at once by every
	 * other screen that uses it.
	 */
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	/**
	 * These widget fields are null until the set*Tab methods run; populate and saveSettings depend
	 * on that having happened.
	 */
	EditText txtAccountID;
	EditText txtUsername;
	EditText txtPhone;
	EditText txtCC;
	EditText txtPhoneName;
	Spinner unit;
	Spinner temp;
	EditText txtAccRadius;
	EditText txtDevFreq;
	EditText txtFreq;
	EditText txtDist;
	CheckBox chkTrack;
	CheckBox chkFriend;
	
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.settings);
		// Stores this activity in the shared manager so code holding the ConfigManager can reach
		// the settings screen.
		cfgMgr.settingsActivity = this;
		
		
		mTabHost = getTabHost();
	      
	    // The tab tags and content ids tie each indicator to a section of the settings layout; the
	    // order of addTab calls sets the tab order, with index 0 being the account tab.
	    mTabHost.addTab(mTabHost.newTabSpec("tab_account")
	    		.setIndicator(getString(R.string.form_settings_account_title), getResources().getDrawable(R.drawable.account))
               	.setContent(R.id.accountTab));
	    
	    mTabHost.addTab(mTabHost.newTabSpec("tab_map")
	    		.setIndicator(getString(R.string.form_settings_map_title), getResources().getDrawable(R.drawable.map))
               	.setContent(R.id.mapTab));
	    
	    mTabHost.addTab(mTabHost.newTabSpec("tab_gps")
	    		.setIndicator(getString(R.string.form_settings_gps_title), getResources().getDrawable(R.drawable.gps))
               	.setContent(R.id.gpsTab));
	    
	    mTabHost.addTab(mTabHost.newTabSpec("tab_tracking")
	    		.setIndicator(getString(R.string.form_settings_tracking_title),  getResources().getDrawable(R.drawable.tracking))
               	.setContent(R.id.trackingTab));
	    
	    mTabHost.setCurrentTab(0);
	    
		// The set*Tab calls must come before populate, because populate writes into the fields
		// these calls assign.
		setAccountTab();
		setMapTab();
		setGPSTab();
		setTrackingTab();
		
		// populate runs after setAccountTab has filled the account fields from public fields, and
		// overwrites account ID, username and phone name with the getter values.
		populate();
	}


	/**
	 * Copies current ConfigManager values into the widgets; numbers go through String.valueOf, and
	 * spinners are selected by the stored position index.
	 */
	public void populate() {
		chkTrack.setChecked(cfgMgr.enableTracking);
		chkFriend.setChecked(cfgMgr.enableFriends);
		txtDevFreq.setText(String.valueOf(cfgMgr.devFrequency));
		txtFreq.setText(String.valueOf(cfgMgr.frequency));
		txtDist.setText(String.valueOf(cfgMgr.distance));
		txtAccRadius.setText(String.valueOf(cfgMgr.accRadius));
		txtAccountID.setText(cfgMgr.getAccountID());
		txtUsername.setText(cfgMgr.getUsername());
		txtPhoneName.setText(cfgMgr.getPhoneName());
		
		txtCC.setText(cfgMgr.countryCode);
		// unitID and tempUnit are used as spinner positions, so they must fall within the item
		// counts of the options_units and options_temp arrays.
		unit.setSelection(cfgMgr.unitID);
		temp.setSelection(cfgMgr.tempUnit);
		
	}
	
	/**
	 * Returns true only when every field passes and the values were stored; on the first failing
	 * check it shows one dialog and changes nothing in ConfigManager.
	 */
	public boolean saveSettings() {
		boolean retVal = true;
		
		// The numeric fields are checked before their Long.parseLong and Integer.parseInt calls
		// below, which only run in the final branch.
		if(!OmniUtils.isNumeric(txtFreq.getText().toString())) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_freq);
			retVal = false;
		} else if(!OmniUtils.isNumeric(txtDevFreq.getText().toString())) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_dev_freq);
			retVal = false;
		} else if(!OmniUtils.isNumeric(txtDist.getText().toString())) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_dist);
			retVal = false;
		} else if(!OmniUtils.isNumeric(txtAccRadius.getText().toString())) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_acc_radius);
			retVal = false;
		}else if(!OmniUtils.isNumeric(txtAccountID.getText().toString()) || txtAccountID.getText().toString().length() != 12) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_account);
			retVal = false;
		} else if(txtUsername.getText().toString().length() == 0) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_username);
			retVal = false;
		} else if(txtPhoneName.getText().toString().length() == 0) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_phonename);
			retVal = false;
		}  else if(!OmniUtils.isNumeric(txtPhone.getText().toString())) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_phone);
			retVal = false;
		} else if(!OmniUtils.isNumeric(txtCC.getText().toString()) || !OmniUtils.isCCValid(txtCC.getText().toString())) {
			cfgMgr.showDialog(SettingsActivity.this, R.string.label_valid_error, R.string.label_invalid_cc);
			retVal = false;
		} else {
			// Every check has passed, so the fields are copied into the manager before the request
			// below reads them back from it.
			cfgMgr.accountID = txtAccountID.getText().toString();
			
			cfgMgr.phoneNumber = txtPhone.getText().toString();
			cfgMgr.countryCode = txtCC.getText().toString();
			cfgMgr.phoneName = txtPhoneName.getText().toString();
			cfgMgr.username = txtUsername.getText().toString();
			
			cfgMgr.enableTracking = chkTrack.isChecked();
			cfgMgr.enableFriends = chkFriend.isChecked();
			
			cfgMgr.devFrequency = Long.parseLong(txtDevFreq.getText().toString());
			cfgMgr.frequency = Long.parseLong(txtFreq.getText().toString());
			cfgMgr.distance = Integer.parseInt(txtDist.getText().toString());
			
			// tempDays is always set to 4 here; no field supplies it.
			cfgMgr.tempDays = 4;
			// accRadius was checked as numeric above, like frequency, device frequency and
			// distance.
			cfgMgr.accRadius = Integer.parseInt(txtAccRadius.getText().toString());
			
			// Builds the query from stored values: phone and country code raw, username through
			// Uri.encode, phone name through OmniUtils.encodeName, and latitude and longitude from
			// lastLoc, or 0 for each when no location is known.
			String url = new StringBuilder("http://www.gps-service.example/gTraker/validate?type=A&amode=T&dev=")
											.append(cfgMgr.phoneNumber).append("&coco=").append(cfgMgr.countryCode).
											append("&account=").append(cfgMgr.accountID).append("&username=").append(Uri.encode(cfgMgr.username)).
											append("&phonename=").append(OmniUtils.encodeName(cfgMgr.phoneName)).append("&lat=").
											append(cfgMgr.lastLoc != null ? cfgMgr.lastLoc.getLatitude() : 0).
											append("&lng=").append(cfgMgr.lastLoc != null ? cfgMgr.lastLoc.getLongitude() : 0).toString();
			
			// isRegister is cleared before validate is called with this URL.
			cfgMgr.isRegister = false;
			cfgMgr.validate(url);
			setResult(RESULT_OK);
			finish();
		}
		
		return retVal;
	}

	/**
	 * Binds the device frequency field and the tracking and friends check boxes, and wires the
	 * btnSaveTab3 button to saveSettings.
	 */
	private void setTrackingTab() {
		txtDevFreq = (EditText) findViewById(R.id.txtDevFreq);
		
		chkTrack = (CheckBox) findViewById(R.id.chkTrack);
		chkFriend = (CheckBox) findViewById(R.id.chkFriend);
		
		Button okButton = (Button) findViewById(R.id.btnSaveTab3);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(saveSettings()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	
	/**
	 * Binds the GPS frequency and distance fields that saveSettings validates and parses.
	 */
	private void setGPSTab() {
		txtFreq = (EditText) findViewById(R.id.txtFreq);
		txtDist = (EditText) findViewById(R.id.txtDist);
		
		Button okButton = (Button) findViewById(R.id.btnSaveTab3);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(saveSettings()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	
	/**
	 * Sets up the units and temperature spinners from resource arrays. Their listeners store the
	 * selected position in ConfigManager immediately, without waiting for a save.
	 */
	private void setMapTab() {
		unit = (Spinner) findViewById(R.id.ddlUnits);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.options_units, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit.setAdapter(adapter);
        unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int pos, long id) {
				cfgMgr.unitID = pos;
			}
			public void onNothingSelected(AdapterView parent) { }	
        });
        
        temp = (Spinner) findViewById(R.id.ddlTemp);
        adapter = ArrayAdapter.createFromResource(this, R.array.options_temp, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        temp.setAdapter(adapter);
        temp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int pos, long id) {
				cfgMgr.tempUnit = pos;
			}
			public void onNothingSelected(AdapterView parent) { }	
        });
        
		Button okButton = (Button) findViewById(R.id.btnSaveTab2);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(saveSettings()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		
		// The accuracy radius field is bound here, so the field belongs to this tab's setup even
		// though it is assigned after the button wiring.
		txtAccRadius = (EditText) findViewById(R.id.txtAccRadius);
	}
	
	/**
	 * Fills the account fields straight from ConfigManager's public fields, wires the save button
	 * and shows the register button only when the account is not activated.
	 */
	private void setAccountTab() {
		txtAccountID = (EditText) findViewById(R.id.txtAccountID);
		txtAccountID.setText(cfgMgr.accountID);
		
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtUsername.setText(cfgMgr.username);
	
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtPhone.setText(cfgMgr.phoneNumber);
		
		txtCC = (EditText) findViewById(R.id.txtCC);
		txtCC.setText(cfgMgr.countryCode);
		
		txtPhoneName = (EditText) findViewById(R.id.txtPhoneName);
		txtPhoneName.setText(cfgMgr.phoneName);
		
		Button okButton = (Button) findViewById(R.id.btnSaveTab1);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(saveSettings()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	    
		Button registerButton = (Button) findViewById(R.id.btnRegisterTab1);
		// INVISIBLE keeps the button's space in the layout, so activating the account does not
		// shift the other widgets.
		registerButton.setVisibility(cfgMgr.isActivated ? View.INVISIBLE : View.VISIBLE);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the registration page in a browser through ACTION_VIEW and closes settings
				// without saving anything.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.gps-service.example/content/register/registeration.jsp")));
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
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
				// Sets the settings help topic on the shared manager before HelpActivity starts,
				// so the help screen can read it.
				cfgMgr.helpFlag = OmniConstants.HELP_SETTINGS;
				Intent intent = new Intent(this,HelpActivity.class);
				startActivity(intent);
				break;
			}
			default: menuState = false;
		}
		return menuState;
	}
}
