/*
 * Exercises SettingsActivity end to end. openSettings starts the map with no account stored, so
 * the map's first started activity is settings, and builds that activity from the intent. fill
 * writes a valid value into every required field, so each test changes only the field it checks.
 * The tests cover a known account activating and asking for GPS updates again, an unknown account
 * being refused, one validation dialog per bad field, and the fields being filled in again once an
 * account is stored.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.soltavex.AppTestCase;
import com.soltavex.utils.OmniConstants;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, their checks and the account's activation by the server. */
public class SettingsTest extends AppTestCase {

	private SettingsActivity openSettings() {
		// With no account stored, the map starts SettingsActivity first, so getNextStartedActivity
		// returns that intent.
		startMap();
		Intent next = shadowOf(map).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
	}

	/**
	 * Baseline valid input: the account, phone and country code come from the caller, the name
	 * fields are non-empty, and the frequencies and distance are numeric text.
	 */
	private void fill(SettingsActivity s, String account, String phone, String cc) {
		set(s, R.id.txtAccountID, account);
		set(s, R.id.txtUsername, "alice");
		set(s, R.id.txtPhone, phone);
		set(s, R.id.txtCC, cc);
		set(s, R.id.txtPhoneName, "Alice Phone");
		set(s, R.id.txtFreq, "60");
		set(s, R.id.txtDevFreq, "60");
		set(s, R.id.txtDist, "100");
	}

	private void set(SettingsActivity s, int id, String text) {
		((EditText) s.findViewById(id)).setText(text);
	}

	@Test
	public void knownAccountActivatesAndLoadsDevices() throws Exception {
		SettingsActivity s = openSettings();
		fill(s, ACCOUNT, "2125550177", "1");
		set(s, R.id.txtFreq, "45");
		set(s, R.id.txtDist, "250");
		s.getTabHost().setCurrentTab(1);
		((Spinner) s.findViewById(R.id.ddlUnits)).setSelection(1);
		// Lets the units spinner's selection reach the activity before save reads it.
		idle();
		((CheckBox) s.findViewById(R.id.chkFriend)).setChecked(false);
		s.findViewById(R.id.btnSaveTab1).performClick();
		assertTrue(s.isFinishing());
		// Activation depends on the server's reply, so the test waits for both the flag and the
		// loaded device list.
		waitFor(() -> cfgMgr.isActivated && cfgMgr.devices != null);
		// the location updates are asked for again at the saved frequency and distance
		List<LocationRequest> requests = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.getLocationRequests(LocationManager.GPS_PROVIDER);
		// The newest GPS request carries the saved values: a frequency of 45 s gives a 45000 ms
		// interval, and the minimum distance is 250 m, compared exactly with delta 0.
		assertEquals(45000, requests.get(requests.size() - 1).getIntervalMillis());
		assertEquals(250, requests.get(requests.size() - 1).getMinUpdateDistanceMeters(), 0);
		assertTrue(cfgMgr.appState);
		// Activation and the phone number are stored in the USER_PREFERENCE shared preferences,
		// which is what a restart reads back.
		assertTrue(context().getSharedPreferences(OmniConstants.USER_PREFERENCE, Context.MODE_PRIVATE)
				.getBoolean(OmniConstants.GTRAK_IS_ACTIVATED, false));
		assertEquals("2125550177", context().getSharedPreferences(OmniConstants.USER_PREFERENCE, Context.MODE_PRIVATE)
				.getString(OmniConstants.GTRAK_PHONE_NUMBER, null));
		// the server registered this phone under the account
		assertNotNull(store.device("2125550177"));

		// after a restart each control shows what was saved, and opening Settings changes nothing
		resetState();
		startMap();
		map.findViewById(R.id.map_btn_setting).performClick();
		s = next(map, SettingsActivity.class);
		s.getTabHost().setCurrentTab(1);
		idle();
		// The spinners and cfgMgr agree after the restart: units at the saved position 1,
		// temperature left at 0.
		assertEquals(1, ((Spinner) s.findViewById(R.id.ddlUnits)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) s.findViewById(R.id.ddlTemp)).getSelectedItemPosition());
		assertEquals(1, cfgMgr.unitID);
		assertEquals(0, cfgMgr.tempUnit);
		// chkFriend keeps the unchecked state that was saved, while chkTrack was not touched and
		// stays checked.
		assertFalse(((CheckBox) s.findViewById(R.id.chkFriend)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.chkTrack)).isChecked());
	}

	@Test
	public void unknownAccountIsRefused() throws Exception {
		SettingsActivity s = openSettings();
		// A well-formed account that the server does not know is refused with a toast, not a
		// dialog. isActivated stays false and devices stays null.
		fill(s, "555555555555", "2125550177", "1");
		s.findViewById(R.id.btnSaveTab1).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(s.getString(R.string.label_invalid_account), ShadowToast.getTextOfLatestToast());
		assertFalse(cfgMgr.isActivated);
		assertNull(cfgMgr.devices);
	}

	@Test
	public void eachBadFieldShowsItsOwnError() {
		SettingsActivity s = openSettings();
		// Each row gives a field id, a bad value for it, and the message saveSettings must show
		// for it.
		Object[][] cases = {
			{ R.id.txtFreq, "ten", R.string.label_invalid_freq },
			{ R.id.txtDevFreq, "", R.string.label_invalid_dev_freq },
			{ R.id.txtDist, "-5", R.string.label_invalid_dist },
			{ R.id.txtAccountID, "12345", R.string.label_invalid_account },
			{ R.id.txtUsername, "", R.string.label_invalid_username },
			{ R.id.txtPhoneName, "", R.string.label_invalid_phonename },
			{ R.id.txtPhone, "212-555", R.string.label_invalid_phone },
			{ R.id.txtCC, "999", R.string.label_invalid_cc },
			{ R.id.txtAccRadius, "", R.string.label_invalid_acc_radius },
		};
		for (Object[] c : cases) {
			// Every field is refilled with valid values each round, so only the current row's
			// field is bad. Country code 44 is valid here, as 1 is elsewhere.
			fill(s, ACCOUNT, "2125550177", "44");
			set(s, (Integer) c[0], (String) c[1]);
			// saveSettings is called directly and returns false. The dialog is checked, then
			// dismissed before the next case.
			assertFalse(s.saveSettings());
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(s.getString((Integer) c[2]), shadowOf(d).getMessage().toString());
			d.dismiss();
		}
		assertFalse(s.isFinishing());
		// No failed save sends a report for the phone, and the activity stays open.
		assertTrue(store.reports("2125550177").isEmpty());
	}

	@Test
	public void storedSettingsPrefillTheTabsAndRegisterOpensThePage() {
		activate(ACCOUNT, PHONE);
		startMap();
		map.findViewById(R.id.map_btn_setting).performClick();
		// Built from the map's next intent, the same way openSettings does it.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals(ACCOUNT, ((EditText) s.findViewById(R.id.txtAccountID)).getText().toString());
		assertEquals(PHONE, ((EditText) s.findViewById(R.id.txtPhone)).getText().toString());
		assertEquals("60", ((EditText) s.findViewById(R.id.txtFreq)).getText().toString());

		s.findViewById(R.id.btnRegisterTab1).performClick();
		Intent page = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The register button starts an ACTION_VIEW intent whose URL contains "register".
		assertTrue(page.getData().toString().contains("register"));
	}
}
