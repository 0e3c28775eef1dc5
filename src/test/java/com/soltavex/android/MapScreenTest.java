/*
 * Robolectric tests for the map screen: layer, zoom and location controls, marker callouts and
 * their per-type menus, the direction list, Help's starting tab and exit. menuAt taps a marker,
 * checks the callout dialog, opens the icon's menu and compares its rows with the ConfigManager
 * item arrays; choose then clicks the row whose command matches. The same ConfigManager lists feed
 * the overlays, so tests fill them with searches or direct inserts and wait for the overlay sizes
 * before tapping. key(KEYCODE_C) clears the markers between marker types so each tap can only hit
 * the one intended.
 */
package com.soltavex.android;

import static android.view.KeyEvent.*;
import static com.soltavex.android.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.soltavex.AppTestCase;
import com.soltavex.model.Business;
import com.soltavex.model.Direction;
import com.soltavex.model.Place;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniItemizedOverlay;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Markers and their menus, map controls, callout, direction list, help, exit. */
public class MapScreenTest extends AppTestCase {

	private MapView view() { return cfgMgr.getMapView(); }
	private GeoPoint center() { return view().getMapCenter(); }
	/**
	 * Every UI helper idles the main looper afterwards so posted work and started activities are
	 * in place for the next assertion.
	 */
	private void click(int id) { map.findViewById(id).performClick(); idle(); }
	private void key(int code) { map.onKeyDown(code, null); idle(); }
	private void menu(Activity a, int id) { shadowOf(a).clickMenuItem(id); idle(); }
	private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	/**
	 * Builds, for example, "ST" with satellite and traffic on and street view off.
	 */
	private String layers() { return (view().isSatellite() ? "S" : "") + (view().isTraffic() ? "T" : "") + (view().isStreetView() ? "V" : ""); }

	/** Taps the marker at p; checks the callout's title and snippet if given, and its icon's menu rows. */
	private AlertDialog menuAt(GeoPoint p, String title, String snippet, CharSequence[] rows) {
		assertTrue(view().dispatchTap(p));
		Dialog d = ShadowDialog.getLatestDialog();
		// Title and snippet are checked only when given, since some marker types are tested for
		// their menu alone.
		if (title != null) assertEquals(title, shadowOf(d).getTitle().toString());
		if (snippet != null) assertEquals(snippet, ((TextView) d.findViewById(R.id.callout_text)).getText().toString());
		d.findViewById(R.id.callout_icon).performClick();
		AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		// The icon's menu rows must equal the item array given for that marker type.
		assertArrayEquals(rows, shadowOf(m).getItems());
		return m;
	}

	private void choose(AlertDialog menu, int[] ids, int cmd) {
		// ids must run parallel to the menu's rows, since cmd's position in ids selects the row.
		shadowOf(menu).clickOnItem(Arrays.stream(ids).boxed().toList().indexOf(cmd));
		idle();
	}

	private void favourites(String... names) {
		double lat = 40.70;
		// The latitude is raised before each insert, so the first favourite sits at 40.71 and the
		// next at 40.72, keeping markers apart.
		for (String n : names) cfgMgr.placesDbAdapter.insert(new Place(0, n, "1 Main St", "2125550190", lat += 0.01, -74.05));
		// Rebuilds the favourites list from the table before the places button draws them.
		cfgMgr.setPlaces();
		click(R.id.map_btn_places);
	}

	private void pizza() throws Exception {
		cfgMgr.businessSearch("pizza", "40.758,-73.9855");
		// The business search is asynchronous; four markers mean it has answered.
		waitFor(() -> cfgMgr.businessOL.size() == 4);
	}

	@Test
	public void controlsChangeTheMapViewAsLabelled() throws Exception {
		startAgreed();
		click(R.id.map_btn_satelitte); click(R.id.map_btn_traffic); click(R.id.map_btn_street);
		assertEquals("STV", layers());
		click(R.id.map_btn_roads);
		// The roads button turns all three layers off.
		assertEquals("", layers());
		menu(map, menu_satellite_view); menu(map, menu_traffic_view); menu(map, menu_street_view);
		assertEquals("STV", layers());
		menu(map, menu_map_view); menu(map, menu_traffic_view); menu(map, menu_street_view);
		// From STV, map view then traffic then street gives no layers, so the map view item drops
		// only satellite and the other two toggle.
		assertEquals("", layers());
		key(KEYCODE_S); key(KEYCODE_T); key(KEYCODE_V);
		assertEquals("STV", layers());
		key(KEYCODE_M); key(KEYCODE_V);
		// Key M likewise drops only satellite and V toggles street view off, leaving traffic.
		assertEquals("T", layers());
		int zoom = view().getZoomLevel();
		key(KEYCODE_I);
		assertEquals(zoom + 1, view().getZoomLevel());
		key(KEYCODE_O);
		assertEquals(zoom, view().getZoomLevel());
		key(KEYCODE_C);
		// Key C clears the device markers.
		assertEquals(0, cfgMgr.deviceOL.size());
		pizza();
		click(R.id.map_btn_clearmap);
		assertEquals(0, cfgMgr.businessOL.size());

		// my location: with no fix a message and the map stays; with one the map centres on it
		GeoPoint before = center(), here = new GeoPoint(40748817, -73985428);
		click(R.id.map_btn_mylocation);
		assertEquals(map.getString(label_message_no_fix), ShadowToast.getTextOfLatestToast());
		menu(map, menu_my_location);
		key(KEYCODE_L);
		// With no location fix the button shows a message, and none of the three ways moves the
		// map.
		assertEquals(before, center());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.748817);
		fix.setLongitude(-73.985428);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		for (int way = 0; way < 3; way++) {
			// The centre is reset before each way, so each of button, menu and key is shown to
			// recentre on its own.
			view().getController().setCenter(before);
			if (way == 0) click(R.id.map_btn_mylocation); else if (way == 1) menu(map, menu_my_location); else key(KEYCODE_L);
			assertEquals(here, center());
		}
	}

	@Test
	public void tappedMarkersOpenTheirCalloutAndTheirTypesMenu() throws Exception {
		startAgreed();
		GeoPoint bob = cfgMgr.devices.get(1).getGeoPoint();
		choose(menuAt(bob, "Bob Phone", "Bob Phone - 2125550102", cfgMgr.deviceItems), cfgMgr.deviceItemID, menu_display);
		// Display centres the map on the tapped device.
		assertEquals(bob, center());

		pizza();
		Business b = cfgMgr.businesses.get(0);
		choose(menuAt(b.getGeoPoint(), b.name, b.name + " - " + b.phone + " - " + b.address, cfgMgr.businessItems),
				cfgMgr.businessItemID, menu_weather);
		next(map, WeatherActivity.class);
		// The weather command hands the business address, in its toPString form, to the weather
		// screen.
		assertEquals(b.address.toPString(), cfgMgr.weatherStr);

		favourites("Gym");
		Place f = cfgMgr.favorites.get(0);
		choose(menuAt(f.getGeoPoint(), "Gym", "Gym\n2125550190\n" + f.address, cfgMgr.placeItems), cfgMgr.placeItemID, menu_display);
		assertEquals(f.getGeoPoint(), center());
	}

	@Test
	public void ownPhoneGetsTheShortDeviceMenuAndItsRowsRunTheirOwnCommands() throws Exception {
		startAgreed();
		// The first device is this phone, whose tap offers the short device menu instead of the
		// full one.
		choose(menuAt(cfgMgr.devices.get(0).getGeoPoint(), null, null, cfgMgr.deviceShortItems), cfgMgr.deviceShortItemID, menu_device_details);
		assertEquals(PHONE, text(next(map, DeviceDetailsActivity.class), R.id.txt_device_id));
	}

	@Test
	public void eachMarkerTypeOpensItsOwnMenu() throws Exception {
		startAgreed();
		key(KEYCODE_C);
		cfgMgr.addressSearch("350 5th Ave", OmniConstants.ADDRESS_MODE);
		waitFor(() -> cfgMgr.addressOL.size() == 1);
		menuAt(cfgMgr.myAddress.getGeoPoint(), null, null, cfgMgr.addressItems).dismiss();

		key(KEYCODE_C);
		// Zones belong to the selected device, so one is selected before the zone list is asked
		// for.
		cfgMgr.setDevice(0);
		cfgMgr.requestZoneList();
		waitFor(() -> cfgMgr.zoneOL.size() == 3);
		menuAt(cfgMgr.zones.get(2).getGeoPoint(), null, null, cfgMgr.zoneItems).dismiss();

		key(KEYCODE_C);
		cfgMgr.requestHistoryList("2024-05-14", 0);
		waitFor(() -> cfgMgr.eventOL.size() == 3);
		GeoPoint event = cfgMgr.events.get(1).getGeoPoint();
		choose(menuAt(event, null, null, cfgMgr.eventItems), cfgMgr.eventItemID, menu_display);
		assertEquals(event, center());

		// a position marked while tracking is an event too
		key(KEYCODE_C);
		cfgMgr.requestDeviceList();
		waitFor(() -> cfgMgr.deviceOL.size() == 3);
		choose(menuAt(cfgMgr.devices.get(1).getGeoPoint(), null, null, cfgMgr.deviceItems), cfgMgr.deviceItemID, menu_track_device);
		try {
			// Tracking a device adds a position marker to the event overlay.
			waitFor(() -> cfgMgr.eventOL.size() == 1);
			menuAt(cfgMgr.events.get(0).getGeoPoint(), null, null, cfgMgr.eventItems);
		} finally {
			// Restores map mode 0 even when the wait or tap fails, so the mode that tracking set
			// ends.
			cfgMgr.setMapMode(0);
		}
	}

	@Test
	public void markerIndexIsThePositionInItsListAndTheMenuActsOnThatItem() throws Exception {
		startAgreed();
		pizza();
		favourites("Gym", "Pool");
		for (int pass = 0; pass < 2; pass++) {
			for (OmniItemizedOverlay ol : Arrays.asList(cfgMgr.deviceOL, cfgMgr.businessOL, cfgMgr.placeOL))
				for (int i = 0; i < ol.size(); i++) assertEquals(i, ol.getItem(i).index);
			startMap(); // the map opened again redraws its markers from the lists
		}
		assertEquals(3, cfgMgr.deviceOL.size());
		choose(menuAt(cfgMgr.devices.get(1).getGeoPoint(), null, null, cfgMgr.deviceItems), cfgMgr.deviceItemID, menu_device_details);
		DeviceDetailsActivity details = next(map, DeviceDetailsActivity.class);
		assertEquals("2125550102", text(details, R.id.txt_device_id));
		// The marker at index 1 is shown as record 2 of 3, so the count is one-based.
		assertEquals("2/3", text(details, R.id.txt_records));
	}

	@Test
	public void calloutActivityShowsTheDevicesNameAndId() throws Exception {
		startAgreed();
		assertTrue(view().dispatchTap(cfgMgr.devices.get(1).getGeoPoint()));
		// The tap records the device; closing its dialog leaves startCalloutDialog to show the
		// same device in an activity.
		ShadowDialog.getLatestDialog().dismiss();
		map.startCalloutDialog();
		assertEquals("Bob Phone - 2125550102", text(next(map, CalloutActivity.class), R.id.callout_text));
	}

	@Test
	public void directionListFillsOnItsMessageAndDisplayCentresTheMap() throws Exception {
		startAgreed();
		for (String name : new String[] { "Head north", "Turn right" }) {
			Direction d = new Direction();
			d.name = name; d.address = "5th Ave"; d.description = "0.2 mi";
			// The latitude grows with the list size, so the first direction sits at 40.75 and the
			// second at 40.76.
			d.lat = 40.75 + cfgMgr.directions.size() / 100.0; d.lng = -73.98;
			cfgMgr.directions.add(d);
		}
		DirectionListActivity list = Robolectric.buildActivity(DirectionListActivity.class).setup().get();
		// The list is filled only when its handler gets a message, not when the activity starts.
		list.handler.sendMessage(list.handler.obtainMessage());
		idle();
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Turn right", ((TextView) list.getListAdapter().getView(1, null, null).findViewById(R.id.row_line_1)).getText());
		// Display on row 1 brings the map forward centred on that direction at the default zoom.
		list.onContextItemSelected(contextItem(menu_display, 1));
		// the one map (singleTask) comes back to the front, centred on the direction
		assertEquals(OmniMap.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(cfgMgr.directions.get(1).getGeoPoint(), center());
		assertEquals(OmniConstants.DEFAULT_ZOOM_LEVEL, view().getZoomLevel());
		// a tap on a row shows that direction too
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(OmniMap.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(cfgMgr.directions.get(0).getGeoPoint(), center());
	}

	private int helpTab(Activity from) {
		return next(from, HelpActivity.class).getTabHost().getCurrentView().getId();
	}

	@Test
	public void helpOpensOnTheTopicOfTheScreenItCameFrom() throws Exception {
		startAgreed();
		click(R.id.map_btn_help);
		assertEquals(R.id.helpTab1, helpTab(map));
		key(KEYCODE_D);
		DeviceListActivity devices = next(map, DeviceListActivity.class);
		// Help from the device list opens on tab 2, whether by key H or by the list's menu.
		devices.onKeyDown(KEYCODE_H, null);
		assertEquals(R.id.helpTab2, helpTab(map));
		menu(devices, label_object_menu_help);
		assertEquals(R.id.helpTab2, helpTab(map));
		menu(map, menu_search);
		SearchActivity search = next(map, SearchActivity.class);
		menu(search, menu_help);
		assertEquals(R.id.helpTab3, helpTab(search));
		menu(map, menu_settings);
		SettingsActivity settings = next(map, SettingsActivity.class);
		menu(settings, menu_help);
		assertEquals(R.id.helpTab4, helpTab(settings));
		// Key H on the map itself opens Help on tab 1 again.
		key(KEYCODE_H);
		assertEquals(R.id.helpTab1, helpTab(map));
	}

	private void press(AlertDialog d, int label) {
		for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			if (d.getButton(b).getText().toString().equals(map.getString(label))) d.getButton(b).performClick();
		idle();
	}

	@Test
	public void exitAsksFirstAndOnlyYesClosesTheMap() throws Exception {
		startAgreed();
		key(KEYCODE_X);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(label_exit_confirm), shadowOf(ask).getMessage().toString());
		press(ask, label_no);
		// No closes the dialog and keeps the map open.
		assertFalse(ask.isShowing() || map.isFinishing());
		menu(map, menu_exit);
		press(ShadowAlertDialog.getLatestAlertDialog(), label_yes);
		assertTrue(map.isFinishing());
		// the closed map stops following my location
		MyLocationOverlay me = (MyLocationOverlay) view().getOverlays().get(view().getOverlays().size() - 1);
		assertTrue(me.isMyLocationEnabled());
		mapController.pause().stop().destroy();
		// Finishing alone leaves location following on; only destroying the map turns it off.
		assertFalse(me.isMyLocationEnabled());
	}
}
