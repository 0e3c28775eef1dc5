/*
 * Drives the search screens through Robolectric and checks the shared cfgMgr state that the
 * searches fill: the address and business overlays, the business and incident lists, and the map
 * centre. The helpers open a new SearchActivity from the map menu, fill fields and spinners, and
 * read the latest alert. Each test first tries input that should be refused and checks the dialog,
 * then gives valid input and waits for the background result. It then checks marker drawables,
 * directions URLs, accident and weather results, or the dropped pin. Every test calls startAgreed
 * first, so the map activity the helpers click on exists.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.soltavex.AppTestCase;
import com.soltavex.model.Business;
import com.soltavex.model.Device;
import com.soltavex.model.Place;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Searches, directions, accidents, weather and the dropped pin. */
public class SearchTest extends AppTestCase {

	/**
	 * The point is in microdegrees. The directions test expects it written as 40.75659,-73.98626
	 * in the URL, so changing it means changing those strings too.
	 */
	private static final GeoPoint TIMES_SQ = new GeoPoint(40756590, -73986260);

	/**
	 * The search menu item on the map must be clickable. next then returns the SearchActivity the
	 * map started, so each call gives a fresh search screen, and tests call it again after a
	 * search has finished the last one.
	 */
	private SearchActivity openSearch() {
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_search));
		return next(map, SearchActivity.class);
	}

	/**
	 * Only sets the text, with no click or idle; callers press the tab's button afterwards.
	 */
	private void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Spinner selection callbacks are delivered through the main looper, so idling here makes sure
	 * the new near mode or method is seen before the next click reads it.
	 */
	private void select(android.app.Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	private String error() {
		// Throws if no alert was ever shown, so a missing validation dialog fails the test right
		// here instead of at a string compare.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Puts a ';' after every name, so startsWith("X;") matches a whole first name and not a prefix
	 * of a longer one; for example, [A, B] gives "A;B;".
	 */
	private String names(java.util.List<Business> list) {
		StringBuilder sb = new StringBuilder();
		for (Business b : list) sb.append(b.name).append(';');
		return sb.toString();
	}

	@Test
	public void addressSearchMarksAndCentresTheAddress() throws Exception {
		startAgreed();
		SearchActivity search = openSearch();
		// With txtAddress empty, the tab-1 button shows the invalid-address dialog and leaves the
		// activity open; only the click after typing finishes it.
		search.findViewById(R.id.btn_search_tab1).performClick();
		assertEquals(search.getString(R.string.label_invalid_address), error());
		type(search, R.id.txtAddress, "350 5th Ave");
		search.findViewById(R.id.btn_search_tab1).performClick();
		assertTrue(search.isFinishing());
		// The lookup runs in the background, so the test waits for the address overlay to hold
		// exactly one marker before it reads the centre.
		waitFor(() -> cfgMgr.addressOL.size() == 1);
		assertEquals(new GeoPoint(40748817, -73985428), cfgMgr.getMapView().getMapCenter());

		// the map's own search panel does the same
		map.findViewById(R.id.map_btn_search).performClick();
		// The map's own panel uses the same txtAddress id as the search activity, but the button
		// is btnSearch, not btn_search_tab1.
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_search_panel).getVisibility());
		type(map, R.id.txtAddress, "1 Times Sq");
		map.findViewById(R.id.btnSearch).performClick();
		// Waits on the street rather than the overlay size, because the overlay already holds one
		// marker from the first search.
		waitFor(() -> "1 Times Sq".equals(cfgMgr.myAddress.address.street));
		// Still one marker, so a second address search replaces the earlier marker instead of
		// adding to it.
		assertEquals(1, cfgMgr.addressOL.size());
		assertEquals(TIMES_SQ, cfgMgr.getMapView().getMapCenter());
	}

	@Test
	public void businessSearchFindsTheNearestMatchesForEachNearMode() throws Exception {
		startAgreed();
		// The first search uses the default near mode and is expected to be ranked around this
		// centre, unlike the my-location search later.
		cfgMgr.getMapView().getController().setCenter(TIMES_SQ);
		SearchActivity search = openSearch();
		search.findViewById(R.id.btn_search_tab2).performClick();
		assertEquals(search.getString(R.string.label_invalid_business), error());
		type(search, R.id.txtBusiness, "pizza");
		search.findViewById(R.id.btn_search_tab2).performClick();
		// The list and its overlay are filled separately, so the test waits until both exist and
		// are the same size before it reads either.
		waitFor(() -> cfgMgr.businesses != null && cfgMgr.businessOL.size() == cfgMgr.businesses.size());
		assertTrue(names(cfgMgr.businesses).startsWith("Joe's Pizza Broadway;"));
		// A plain business search draws blue dots; the emergency search in the next test draws its
		// own symbol instead.
		assertEquals(R.drawable.blue_dot, shadowOf(cfgMgr.businessOL.getItem(0).getMarker(0)).getCreatedFromResId());

		// near my location
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7306);
		here.setLongitude(-74.0021);
		// Setting lastLoc directly gives the near-my-location mode (spinner position 1) a point
		// away from the map centre, so a different first match proves that mode was used.
		cfgMgr.lastLoc = here;
		search = openSearch();
		type(search, R.id.txtBusiness, "pizza");
		select(search, R.id.ddlNearTab2, 1);
		search.findViewById(R.id.btn_search_tab2).performClick();
		waitFor(() -> names(cfgMgr.businesses).startsWith("Joe's Pizza;"));

		// near an address: an empty one is refused
		search = openSearch();
		type(search, R.id.txtBusiness, "gas");
		// In SELECT_ADDRESS mode txtTab2 must be filled; left empty, it gives the same
		// invalid-address dialog as the address tab.
		select(search, R.id.ddlNearTab2, SearchActivity.SELECT_ADDRESS);
		search.findViewById(R.id.btn_search_tab2).performClick();
		assertEquals(search.getString(R.string.label_invalid_address), error());
		type(search, R.id.txtTab2, "1400 John F Kennedy Blvd Philadelphia");
		search.findViewById(R.id.btn_search_tab2).performClick();
		// The first result's city matches the typed address, which shows the search was centred on
		// that address and not on the map or lastLoc.
		waitFor(() -> cfgMgr.businesses.get(0).address.city.equals("Philadelphia"));

		// the businesses button opens their list; a tap centres the map
		map.findViewById(R.id.map_btn_business).performClick();
		BusinessListActivity list = next(map, BusinessListActivity.class);
		// Help in the list's menu opens Help on the search topic; the list stays open
		shadowOf(list).clickMenuItem(R.string.label_object_menu_help);
		// Help opens on top of the list without finishing it, and HelpActivity's current tab is
		// helpTab3.
		assertFalse(list.isFinishing());
		assertEquals(R.id.helpTab3, next(map, HelpActivity.class).getTabHost().getCurrentView().getId());
		ListView rows = list.getListView();
		// Row 0 is built with a null convertView; its first line must equal the first business, so
		// the list order follows cfgMgr.businesses.
		assertEquals(cfgMgr.businesses.get(0).name,
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.row_line_1)).getText().toString());
		// Tapping row 0 recentres the shared map view on that business's point.
		rows.performItemClick(null, 0, 0);
		assertEquals(cfgMgr.businesses.get(0).getGeoPoint(), cfgMgr.getMapView().getMapCenter());
	}

	@Test
	public void poiSearchByTextAndEmergencySearchWithItsSymbol() throws Exception {
		startAgreed();
		cfgMgr.getMapView().getController().setCenter(TIMES_SQ);
		// the emergency list's first row is "choose": row 1 is the first kind, police
		SearchActivity search = openSearch();
		search.findViewById(R.id.btn_search_tab3).performClick();
		// Pressing the button with nothing chosen gives label_choose_option and keeps the activity
		// open.
		assertEquals(search.getString(R.string.label_choose_option), error());
		assertFalse(search.isFinishing());
		select(search, R.id.ddl_emergency, 1);
		search.findViewById(R.id.btn_search_tab3).performClick();
		// Waits for the first result to be in the police category and for every result to have a
		// marker, since these arrive separately.
		waitFor(() -> cfgMgr.businesses != null && "police".equals(cfgMgr.businesses.get(0).category)
				&& cfgMgr.businessOL.size() == cfgMgr.businesses.size());
		// An emergency search sets isEmergency and draws the kind's own icon, here police, instead
		// of the blue dot.
		assertTrue(cfgMgr.isEmergency);
		assertEquals(R.drawable.police, shadowOf(cfgMgr.businessOL.getItem(0).getMarker(0)).getCreatedFromResId());

		// a search by text after it draws plain business markers
		search = openSearch();
		select(search, R.id.ddlNearTab3, SearchActivity.SELECT_ADDRESS);
		type(search, R.id.txtTab3, "hospital");
		search.findViewById(R.id.btn_search_tab3).performClick();
		// The test data is expected to give exactly three hospital results; the wait also needs
		// the category to change, so it cannot pass on the earlier police list.
		waitFor(() -> "hospital".equals(cfgMgr.businesses.get(0).category) && cfgMgr.businessOL.size() == 3);
		// A text search after an emergency one clears isEmergency and goes back to blue-dot
		// markers.
		assertFalse(cfgMgr.isEmergency);
		assertEquals(R.drawable.blue_dot, shadowOf(cfgMgr.businessOL.getItem(0).getMarker(0)).getCreatedFromResId());
	}

	@Test
	public void directionsOpenTheMapsUrlWithBothEnds() throws Exception {
		startAgreed();
		// an address typed on the From side stays the start when another tab's near mode changes
		SearchActivity typed = openSearch();
		select(typed, R.id.ddlNearTab41, SearchActivity.SELECT_ADDRESS);
		type(typed, R.id.txtTab41, "350 5th Ave");
		// Changing another tab's near mode after typing must not reset tab 4's start. The URL
		// check proves saddr still holds the typed address, with spaces encoded as '+'.
		select(typed, R.id.ddlNearTab3, 1);
		typed.findViewById(R.id.btn_search_tab4).performClick();
		// The trailing '&' makes sure saddr holds exactly this value and nothing longer.
		assertTrue(shadowOf(typed).getNextStartedActivity().getData().toString().contains("saddr=350+5th+Ave&"));
		DeviceListActivity devices = openDeviceList();
		cfgMgr.getMapView().getController().setCenter(TIMES_SQ);
		// "Directions to" on the device at position 1, with the map centred on TIMES_SQ, opens
		// search on DIRECTION_TAB with the map centre as the start and the device as the end.
		devices.onContextItemSelected(contextItem(R.string.menu_directions_to, 1));
		SearchActivity search = next(devices, SearchActivity.class);
		assertEquals(SearchActivity.DIRECTION_TAB, search.getTabHost().getCurrentTab());
		// DIRECTIONS_WALKING is used as a spinner position, and the method it selects shows up as
		// by=w in the URL.
		select(search, R.id.ddl_method, OmniConstants.DIRECTIONS_WALKING);
		search.findViewById(R.id.btn_search_tab4).performClick();
		String url = shadowOf(search).getNextStartedActivity().getData().toString();
		Device bob = cfgMgr.devices.get(1);
		// The start is the centre converted to degrees (40756590 gives 40.75659). The end is the
		// device's lat,lng, cfgMgr.lang is joined straight after it, then by=w and units=ptk
		// follow.
		assertEquals("http://maps.google.com/maps?f=d&saddr=40.75659,-73.98626&daddr=" + bob.lat + "," + bob.lng
				+ cfgMgr.lang + "&by=w&units=ptk", url);

		// directions from a device, or from a favourite, go from it to the map centre
		devices.onContextItemSelected(contextItem(R.string.menu_directions_from, 1));
		// "Directions from" swaps the ends: saddr is the device and daddr is the map centre.
		search = next(devices, SearchActivity.class);
		search.findViewById(R.id.btn_search_tab4).performClick();
		assertTrue(shadowOf(search).getNextStartedActivity().getData().toString()
				.contains("saddr=" + bob.lat + "," + bob.lng + "&daddr=40.75659,-73.98626&"));
		// The place is written to the database directly, and setPlaces reloads cfgMgr's list so
		// the favourites screen shows it at position 0.
		cfgMgr.placesDbAdapter.insert(new Place(0, "Gym", "1 Main St", "2125550190", 40.71, -74.05));
		cfgMgr.setPlaces();
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_favorites));
		FavoriteListActivity places = next(map, FavoriteListActivity.class);
		places.onContextItemSelected(contextItem(R.string.menu_directions_from, 0));
		search = next(places, SearchActivity.class);
		search.findViewById(R.id.btn_search_tab4).performClick();
		assertTrue(shadowOf(search).getNextStartedActivity().getData().toString()
				.contains("saddr=40.71,-74.05&daddr=40.75659,-73.98626&"));

		// the map's directions panel, with its switch
		map.findViewById(R.id.map_btn_directions).performClick();
		// Opening the directions panel switches mapMode to GET_DIRECTIONS_MODE.
		assertEquals(OmniConstants.GET_DIRECTIONS_MODE, cfgMgr.mapMode);
		type(map, R.id.fromTxtAddress, "350 5th Ave");
		type(map, R.id.toTxtAddress, "1 Times Sq");
		// btnSwitch swaps the From and To texts, so the URL has saddr=1+Times+Sq and
		// daddr=350+5th+Ave.
		map.findViewById(R.id.btnSwitch).performClick();
		map.findViewById(R.id.btnDirection).performClick();
		Intent view = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().contains("saddr=1+Times+Sq&daddr=350+5th+Ave&"));
		// After starting the ACTION_VIEW intent, the panel hides itself as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.map_directions_panel).getVisibility());
	}

	@Test
	public void accidentsNearADeviceAreOnlyThoseWithinTheRadius() throws Exception {
		startAgreed();
		DeviceListActivity devices = openDeviceList();
		devices.onContextItemSelected(contextItem(R.string.menu_accidents, 1));
		// Waits until the incident list exists and each incident has a marker.
		waitFor(() -> cfgMgr.incidents != null && cfgMgr.incidentOL.size() == cfgMgr.incidents.size());
		// Five incidents fall within the radius of the device at position 1. The one named in the
		// next check is in the data but lies outside the radius, so it is filtered out.
		assertEquals(5, cfgMgr.incidents.size());
		assertFalse(names(cfgMgr.incidents).contains("NJ Turnpike"));
		// Accident markers use the orange dot drawable.
		assertEquals(R.drawable.orange_dot, shadowOf(cfgMgr.incidentOL.getItem(0).getMarker(0)).getCreatedFromResId());
	}

	@Test
	public void weatherListsTheDaysWithIcons() throws Exception {
		startAgreed();
		DeviceListActivity devices = openDeviceList();
		devices.onContextItemSelected(contextItem(R.string.menu_weather, 1));
		WeatherActivity weather = next(devices, WeatherActivity.class);
		// The row count is 1 + tempDays: row 0 is the current conditions, and each forecast day
		// follows it.
		waitFor(() -> weather.getListAdapter() != null && weather.getListAdapter().getCount() == 1 + cfgMgr.tempDays);
		ListView rows = weather.getListView();
		View now = rows.getAdapter().getView(0, null, rows);
		// Row 0's day field starts with the place name, and its unit field shows "%", while
		// forecast rows show "F".
		assertTrue(((TextView) now.findViewById(R.id.txt_day_of_week)).getText().toString().startsWith("New York, NY"));
		assertEquals("55", ((TextView) now.findViewById(R.id.txt_min_temp)).getText().toString());
		assertEquals("%", ((TextView) now.findViewById(R.id.txt_unit_temp)).getText().toString());
		View day = rows.getAdapter().getView(2, null, rows);
		assertEquals("F", ((TextView) day.findViewById(R.id.txt_unit_temp)).getText().toString());
		// The icon in row 2 comes from getImageID on cfgMgr.weathers.get(2).img, so the adapter
		// rows line up one to one with cfgMgr.weathers.
		assertEquals(OmniUtils.getImageID(cfgMgr.weathers.get(2).img),
				shadowOf(((ImageView) day.findViewById(R.id.icon_weather_cond)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void droppedPinMarksTheTappedAddress() throws Exception {
		startAgreed();
		// Key P enters DROP_PIN_MODE. The pin button then toggles it: the first click sets mapMode
		// to 0, and the second turns it back on so the tap below drops a pin.
		map.onKeyDown(KeyEvent.KEYCODE_P, null);
		assertEquals(OmniConstants.DROP_PIN_MODE, cfgMgr.mapMode);
		map.findViewById(R.id.map_btn_pin).performClick();
		assertEquals(0, cfgMgr.mapMode);
		map.findViewById(R.id.map_btn_pin).performClick();
		// The tap is handled, a reverse lookup fills myAddress and the single address marker, and
		// the map recentres on the tapped point.
		assertTrue(cfgMgr.getMapView().dispatchTap(new GeoPoint(40752700, -73977200)));
		waitFor(() -> cfgMgr.addressOL.size() == 1);
		assertEquals("89 E 42nd St", cfgMgr.myAddress.address.street);
		assertEquals(new GeoPoint(40752700, -73977200), cfgMgr.getMapView().getMapCenter());
	}
}
