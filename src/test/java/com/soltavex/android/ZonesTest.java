/*
 * Tests a device's zones. openZones goes from the map menu to the device list, picks the zones
 * item on the row whose id is the phone, then waits for the zone list to reach the expected row
 * count. The zone list fills cfgMgr.zoneOL, which the tests read for marker drawables and
 * snippets. Its context menu recentres the map or starts accident and weather searches for the
 * chosen zone, and key Z opens the list only once zones are known.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.soltavex.AppTestCase;
import com.soltavex.model.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A device's zones, their menu and their markers. */
public class ZonesTest extends AppTestCase {

	/** Opens a device's zones from the device list's context menu and waits for its rows. */
	private ZoneListActivity openZones(String phone, int rows) throws Exception {
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_devices));
		DeviceListActivity dl = next(map, DeviceListActivity.class);
		waitFor(() -> dl.getListAdapter() != null);
		int i = 0;
		while (!((Device) cfgMgr.devices.get(i)).id.equals(phone)) i++;
		assertTrue(dl.onContextItemSelected(contextItem(R.string.menu_zones, i)));
		// Choosing zones finishes the device list before the zone list starts.
		assertTrue(dl.isFinishing());
		ZoneListActivity zl = next(dl, ZoneListActivity.class);
		// Zones arrive after the list opens, so the test waits for the exact row count, which may
		// be zero.
		waitFor(() -> zl.getListAdapter() != null && zl.getListAdapter().getCount() == rows);
		return zl;
	}

	private String line(ZoneListActivity zl, int pos, int id) {
		View row = zl.getListAdapter().getView(pos, null, zl.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int markerRes(int i) {
		return shadowOf(cfgMgr.zoneOL.getItem(i).getMarker(0)).getCreatedFromResId();
	}

	private boolean pressZ() {
		// Sends a real key event, where the dropped-pin test passes null.
		return map.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
	}

	@Test
	public void deviceZonesAreListedDisplayedAndMarkedByType() throws Exception {
		startAgreed();
		assertTrue(pressZ());
		// Before any zones are loaded, Z is handled but only shows the no-record toast.
		assertEquals(map.getString(R.string.label_message_no_record), ShadowToast.getTextOfLatestToast());

		ZoneListActivity zl = openZones(PHONE, 3);
		assertEquals("Home - G", line(zl, 0, R.id.row_line_1));
		assertEquals("150.0 meters", line(zl, 0, R.id.row_line_2));
		assertEquals("200 Central Park W, New York, NY, USA", line(zl, 0, R.id.row_line_3));
		assertEquals("Stadium - R", line(zl, 2, R.id.row_line_1));
		assertEquals(3, cfgMgr.zoneOL.size());
		assertEquals(R.drawable.green, markerRes(0));
		assertEquals(R.drawable.green, markerRes(1));
		assertEquals(R.drawable.red, markerRes(2));
		// The snippet is the phone, ": Zone " and the row title.
		assertEquals(PHONE + ": Zone Home - G", cfgMgr.zoneOL.getItem(0).getSnippet());

		// Display on row 1 finishes the list and recentres the shared map view on that zone.
		assertTrue(zl.onContextItemSelected(contextItem(R.string.menu_display, 1)));
		assertTrue(zl.isFinishing());
		assertEquals(new GeoPoint(40748817, -73985428), cfgMgr.getMapView().getMapCenter());

		// the zones are known now, so key Z opens their list
		assertTrue(pressZ());
		ZoneListActivity again = next(map, ZoneListActivity.class);
		assertEquals(3, again.getListAdapter().getCount());
		assertEquals("Office - G", line(again, 1, R.id.row_line_1));
	}

	@Test
	public void zoneMenuAccidentsAndWeatherAreForTheChosenZone() throws Exception {
		startAgreed();
		ZoneListActivity zl = openZones(PHONE, 3);
		assertTrue(zl.onContextItemSelected(contextItem(R.string.menu_accidents, 2)));
		waitFor(() -> cfgMgr.incidents != null);
		// Accidents for zone 2 are searched around that zone: the first result is on a nearby road
		// and none are in Philadelphia.
		assertEquals("Accident on Cross Bronx Expy", cfgMgr.incidents.get(0).name);
		assertTrue(cfgMgr.incidents.stream().noneMatch(b -> b.address.city.equals("Philadelphia")));
		assertEquals(cfgMgr.incidents.size(), cfgMgr.incidentOL.size());

		assertTrue(zl.onContextItemSelected(contextItem(R.string.menu_weather, 2)));
		// weatherStr is set to the zone's address right away, before the weather screen starts
		// loading.
		assertEquals("1 E 161st St, Bronx, NY, USA", cfgMgr.weatherStr);
		WeatherActivity w = next(zl, WeatherActivity.class);
		waitFor(() -> w.getListAdapter() != null && w.getListAdapter().getCount() > 0);
		assertEquals("Now", cfgMgr.weathers.get(0).day);
	}

	@Test
	public void deviceWithoutZonesShowsAnEmptyListAndLeavesTheMapWhereItWas() throws Exception {
		store.addReport("2125550104", 40.75, -73.99, 0, 0, 0, 0, new java.util.Date()); // Spare Phone
		startAgreed();
		GeoPoint centre = cfgMgr.getMapView().getMapCenter();
		int zoom = cfgMgr.getMapView().getZoomLevel();
		openZones("2125550104", 0);
		// A device with no zones leaves the overlay empty and does not move or zoom the map.
		assertEquals(0, cfgMgr.zoneOL.size());
		assertEquals(centre, cfgMgr.getMapView().getMapCenter());
		assertEquals(zoom, cfgMgr.getMapView().getZoomLevel());
	}
}
