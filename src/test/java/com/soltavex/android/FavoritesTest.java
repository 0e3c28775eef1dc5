/*
 * Robolectric tests for favourite places: the stored rows, the list screen, the add and edit form,
 * the details screen, delete and the table limit. Each test either seeds three rows through
 * PlacesDBAdapter before startAgreed, so the app reads them when it starts, or reaches the form
 * from a searched address or business marker. Helpers drive the UI in the order the app needs: a
 * marker tap opens the callout dialog, its icon opens the item menu, and the chosen row starts the
 * next activity, which next() fetches. rows() and texts() flatten screens into '|'-joined strings,
 * so whole lists compare against the row constants.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.content.DialogInterface.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.soltavex.AppTestCase;
import com.soltavex.model.OmniAddress;
import com.soltavex.model.Place;
import com.soltavex.utils.PlacesDBAdapter;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Favourite places, their list, add and edit, details, and the rules under them. */
public class FavoritesTest extends AppTestCase {
	/**
	 * Each row is name|phone|address plus a newline, the same shape rows() builds for one list
	 * row, so these constants are both seed input and expected list output.
	 */
	private static final String OFFICE = "Office|2125550190|350 5th Ave, New York, NY, USA\n";
	private static final String HOME = "Home|2015550111|1 Hudson Pl, Hoboken, NJ, USA\n";
	private static final String STADIUM = "Stadium|7185550122|1 E 161st St, Bronx, NY, USA\n";

	private static Place place(String row, double lat, double lng) {
		// After trim drops the newline, the split on '|' gives name, phone and address; the
		// address then splits on ", " into exactly four parts, or a[3] fails.
		String[] f = row.trim().split("\\|"), a = f[2].split(", ");
		// The first address part, the street, also goes in as the place's own address field, and
		// id 0 leaves the real id to the table.
		Place p = new Place(0, f[0], a[0], f[1], lat, lng);
		p.address = new OmniAddress(a[0], a[1], a[2], a[3]);
		return p;
	}

	/** Three favourites stored by an earlier run, then the app starts. */
	private void seed() throws Exception {
		PlacesDBAdapter db = new PlacesDBAdapter(context());
		db.insert(place(OFFICE, 40.748817, -73.985428));
		db.insert(place(HOME, 40.735657, -74.027860));
		db.insert(place(STADIUM, 40.829643, -73.926175));
		startAgreed();
	}

	/** Taps the marker at p, its callout's icon, then the map menu item with command cmd. */
	private void markerMenu(GeoPoint p, int[] ids, int cmd) {
		// The assertion fails unless some marker's overlay takes the tap at p.
		assertTrue(cfgMgr.getMapView().dispatchTap(p));
		ShadowDialog.getLatestDialog().findViewById(R.id.callout_icon).performClick();
		// The row clicked is the position of cmd in ids, so ids must list commands in the same
		// order as the menu rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.stream(ids).boxed().toList().indexOf(cmd));
		// Lets the started activity or dialog settle before the caller looks for it.
		idle();
	}

	/** Finds a business, then picks cmd from its marker's menu. */
	private void businessMenu(int cmd) throws Exception {
		cfgMgr.businessSearch("Keens", "40.75,-73.98");
		// The search answers asynchronously, so the marker exists only once the business overlay
		// holds one item.
		waitFor(() -> cfgMgr.businessOL.size() == 1);
		markerMenu(cfgMgr.businesses.get(0).getGeoPoint(), cfgMgr.businessItemID, cmd);
	}

	/** Fills the form opened with the given title (null: keep the field) and saves it. */
	private FavoriteActivity form(Activity from, int title, String name, String phone, String street) {
		FavoriteActivity f = next(from, FavoriteActivity.class);
		// The title tells add mode from edit mode, so a form opened in the wrong mode fails here.
		assertEquals(f.getString(title), f.getTitle().toString());
		int[] ids = { R.id.txtPlaceName, R.id.txtPlacePhoneNumber, R.id.txtPlaceAddress };
		String[] values = { name, phone, street };
		// A null value leaves the field as the form prefilled it, which is how a test checks what
		// add or edit put there.
		for (int i = 0; i < 3; i++)
			if (values[i] != null) ((TextView) f.findViewById(ids[i])).setText(values[i]);
		f.findViewById(R.id.btnSavePlace).performClick();
		idle();
		return f;
	}

	private FavoriteListActivity openList() {
		// Fails if the map's menu has no favourites item.
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_favorites));
		return next(map, FavoriteListActivity.class);
	}

	/** The texts of the views with these ids, joined by '|'. */
	private static String texts(View v, int... ids) {
		return Arrays.stream(ids).mapToObj(id -> ((TextView) v.findViewById(id)).getText().toString())
			.collect(Collectors.joining("|"));
	}

	private static String rows(FavoriteListActivity l) {
		StringBuilder sb = new StringBuilder();
		// Each view is built fresh from the adapter rather than read from the screen, so rows
		// appear even though nothing is laid out.
		for (int i = 0; i < l.getListAdapter().getCount(); i++)
			sb.append(texts(l.getListAdapter().getView(i, null, l.getListView()),
					R.id.row_line_1, R.id.row_line_2, R.id.row_line_3)).append('\n');
		return sb.toString();
	}

	/** The message of the error dialog now showing, which it closes. */
	private String error() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Closing the dialog first keeps a later getLatestAlertDialog from finding this one again.
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	private void assertCentre(int latE6, int lngE6) {
		// A tolerance of 1 allows for rounding when degrees become microdegrees.
		assertEquals(latE6, cfgMgr.getMapView().getMapCenter().getLatitudeE6(), 1);
		assertEquals(lngE6, cfgMgr.getMapView().getMapCenter().getLongitudeE6(), 1);
	}

	@Test
	public void j13ListTapCallAndPlacesButton() throws Exception {
		seed();
		View places = map.findViewById(R.id.map_btn_places);
		places.performClick();
		// The second tap still leaves three markers, so it adds no duplicates.
		places.performClick();
		assertEquals(3, cfgMgr.placeOL.size());
		// The centre is the middle of the markers' bounding box: latitudes from 40.735657 to
		// 40.829643 give 40.78265, longitudes from -74.027860 to -73.926175 give -73.9770175.
		assertCentre(40782650, -73977017);
		assertEquals(11, cfgMgr.getMapView().getZoomLevel()); // the 0.10 degree span fits zoom 11

		FavoriteListActivity l = openList();
		// Rows keep the order the places were inserted in.
		assertEquals(OFFICE + HOME + STADIUM, rows(l));
		// Help in the list's menu opens Help on the general topic; the list stays open
		shadowOf(l).clickMenuItem(R.string.label_object_menu_help);
		assertFalse(l.isFinishing());
		assertEquals(R.id.helpTab1, next(map, HelpActivity.class).getTabHost().getCurrentView().getId());
		// Tapping the second row closes the list and centres the map on that place, which is HOME.
		shadowOf(l.getListView()).performItemClick(1);
		assertTrue(l.isFinishing());
		assertCentre(40735657, -74027860);

		l = openList();
		// Position 2 is STADIUM, so the call goes to its phone as a tel: URI.
		assertTrue(l.onContextItemSelected(contextItem(R.string.menu_call_phone, 2)));
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:7185550122", call.getData().toString());
	}

	@Test
	public void j14AddFromAddressAndBusinessEditAndKeepAfterRestart() throws Exception {
		startAgreed();
		map.findViewById(R.id.map_btn_search).performClick();
		((TextView) map.findViewById(R.id.txtAddress)).setText("350 5th Ave");
		map.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> cfgMgr.addressOL.size() == 1);
		markerMenu(cfgMgr.myAddress.getGeoPoint(), cfgMgr.addressItemID, R.string.menu_add);
		// The street stays as the address search filled it, and the save closes the form.
		assertTrue(form(map, R.string.form_add_favorite_title, "Office", "2125550190", null).isFinishing());

		businessMenu(R.string.menu_add);
		// Every field the business marker prefilled is kept as is.
		assertTrue(form(map, R.string.form_add_favorite_title, null, null, null).isFinishing());

		String keens = "Keens Steakhouse|(212) 947-3636|72 W 36th St, New York, NY, USA\n";
		FavoriteListActivity l = openList();
		assertEquals(OFFICE + keens, rows(l));

		l.onContextItemSelected(contextItem(R.string.menu_edit, 1));
		// Position 1 is the business; only the phone and the street change, while city, state and
		// country stay.
		form(l, R.string.form_edit_favorite_title, null, "2125550000", "73 W 36th St");
		String edited = "Keens Steakhouse|2125550000|73 W 36th St, New York, NY, USA\n";
		assertEquals(OFFICE + edited, rows(l));

		// A full teardown and state reset before the restart prove the edited rows come back from
		// storage, not from memory.
		mapController.pause().stop().destroy();
		resetState();
		startAgreed();
		assertEquals(OFFICE + edited, rows(openList()));
	}

	@Test
	public void j15DetailsShowTheChosenPlaceOrBusiness() throws Exception {
		seed();
		FavoriteListActivity l = openList();
		l.onContextItemSelected(contextItem(R.string.menu_detail, 1));
		PlaceDetailsActivity d = next(l, PlaceDetailsActivity.class);
		// The longitude prints as Double.toString gives it, so the trailing zero of -74.027860 is
		// gone.
		assertEquals("Home|2015550111|40.735657|-74.02786|1 Hudson Pl, Hoboken, NJ, USA", texts(d.getWindow().getDecorView(),
				R.id.txt_place_name, R.id.txt_place_phone, R.id.txt_latitude, R.id.txt_longitude, R.id.txt_address));

		businessMenu(R.string.menu_detail);
		assertEquals("Keens Steakhouse|(212) 947-3636|72 W 36th St, New York, NY, USA", texts(next(map, PlaceDetailsActivity.class)
				.getWindow().getDecorView(), R.id.txt_place_name, R.id.txt_place_phone, R.id.txt_address));
	}

	@Test
	public void emptyNameShowsTheErrorAndSavesNothingInAddOrEditMode() throws Exception {
		seed();
		businessMenu(R.string.menu_add);
		FavoriteActivity f = form(map, R.string.form_add_favorite_title, "", null, null);
		// An empty name shows the invalid-place message and the form stays open.
		assertEquals(f.getString(R.string.label_invalid_place), error());
		assertFalse(f.isFinishing());

		FavoriteListActivity l = openList();
		l.onContextItemSelected(contextItem(R.string.menu_edit, 0));
		f = form(l, R.string.form_edit_favorite_title, "", "1", null);
		assertEquals(f.getString(R.string.label_invalid_place), error());
		assertFalse(f.isFinishing());
		// Neither the failed add nor the failed edit changes the table or the list.
		assertEquals(3, cfgMgr.placesDbAdapter.getCount());
		assertEquals(OFFICE + HOME + STADIUM, rows(l));
	}

	@Test
	public void deleteAsksFirstNoKeepsTheRowYesRemovesOnlyThatOne() throws Exception {
		seed();
		FavoriteListActivity l = openList();
		l.onContextItemSelected(contextItem(R.string.menu_delete, 1));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(l.getString(R.string.label_delete_confirm), shadowOf(d).getMessage().toString());
		// The negative button keeps the row and the list open.
		d.getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(l.isFinishing());
		assertEquals(3, cfgMgr.placesDbAdapter.getCount());

		l.onContextItemSelected(contextItem(R.string.menu_delete, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		// A confirmed delete closes the list.
		assertTrue(l.isFinishing());
		// the table's tally follows the delete, so the room it frees can be used again
		assertEquals(2, cfgMgr.placesDbAdapter.count);
		map.findViewById(R.id.map_btn_places).performClick();
		// Tapping the places button again redraws only the two remaining favourites.
		assertEquals(2, cfgMgr.placeOL.size());
		assertEquals(OFFICE + STADIUM, rows(openList()));
	}

	@Test
	public void fullTableRefusesNewPlacesUntilCleared() {
		startMap();
		PlacesDBAdapter db = cfgMgr.placesDbAdapter;
		Place p = place(OFFICE, 40.748817, -73.985428);
		assertTrue(db.insert(p) > 0);
		// the cursor handed out reads the stored rows
		Cursor c = db.getCursor();
		assertTrue(c.moveToFirst());
		// Column 1 of the cursor is the place name.
		assertEquals("Office", c.getString(1));
		c.close();
		// Setting the count field alone makes the next insert fail while the table holds one row,
		// so the limit check reads this field and not the table.
		db.count = PlacesDBAdapter.MAX_BUFFER_SIZE + 1; // as after that many inserts
		assertEquals(-1, db.insert(p));
		assertEquals(1, db.getCount());
		db.clearAll();
		// clearAll lets inserts succeed again, so it resets the tally as well as the rows.
		assertTrue(db.insert(p) > 0);
	}
}
