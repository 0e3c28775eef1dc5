/*
 * Checks how the map activity starts. With an activated account and a stored GPS fix, it shows the
 * map, the zoom controls and hidden panels, then the privacy dialog. Agreeing loads the devices
 * and sends the stored fix to the server, while disagreeing closes the map. With no account,
 * settings opens first and the register menu item works.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.soltavex.AppTestCase;
import com.soltavex.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen. */
public class StartTest extends AppTestCase {

	@Test
	public void activatedStartShowsMapAndAgreeLoadsDevicesAndSendsLastLocation() throws Exception {
		activate(ACCOUNT, PHONE);
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(40.7);
		last.setLongitude(-74.01);
		last.setTime(System.currentTimeMillis());
		// Gives the location manager a last known fix so startup has a position to report once the
		// dialog is accepted.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
			.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		startMap();

		assertNotNull(map.findViewById(R.id.map));
		assertTrue(((ViewGroup) map.findViewById(R.id.zoom)).getChildCount() > 0);
		assertEquals(View.INVISIBLE, map.findViewById(R.id.map_search_panel).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.map_directions_panel).getVisibility());
		// seven marker overlays, the map's own overlay, then my location on top
		assertEquals(9, cfgMgr.getMapView().getOverlays().size());

		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(map.getString(R.string.privacy_policy_title), shadowOf(alert).getTitle().toString());
		// Accepting the dialog starts the device load and a report. The wait ends only when the
		// latest report's latitude is 40.7, which proves the stored fix was the one sent.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cfgMgr.devices != null && !store.reports(PHONE).isEmpty()
				&& lastReport(PHONE).lat() == 40.7);
		// The test data holds three devices, and each gets a marker.
		assertEquals(3, cfgMgr.devices.size());
		assertEquals(3, cfgMgr.deviceOL.size());
	}

	@Test
	public void disagreeClosesTheMap() {
		activate(ACCOUNT, PHONE);
		startMap();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dialog's click handler so the finish it triggers has happened.
		idle();
		assertTrue(map.isFinishing());
	}

	@Test
	public void withoutAccountSettingsOpens() {
		startMap();
		assertEquals(SettingsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// Settings opens on top of the map, and the map itself is not closed.
		assertFalse(map.isFinishing());
		// the register entry shows only while the account is not activated
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_register));
		assertEquals(Intent.ACTION_VIEW, shadowOf(map).getNextStartedActivity().getAction());
	}

	private Store.Report lastReport(String phone) {
		// Throws if the phone has no reports, so callers check that the list is not empty first,
		// as the short-circuit wait above does.
		return store.reports(phone).get(store.reports(phone).size() - 1);
	}
}
