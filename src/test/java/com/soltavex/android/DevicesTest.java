/*
 * Drives the device screens end to end: the list, paging through details, history and events,
 * tracking, SMS, calls, picture upload and status updates. Every test starts with startAgreed, so
 * the seeded account's devices are loaded with this phone in row 0. Results are read from views,
 * from ConfigManager, from the Robolectric shadows of the activities, SmsManager and toasts, or
 * from the store.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.maps.GeoPoint;
import com.soltavex.AppTestCase;
import com.soltavex.model.Device;
import com.soltavex.utils.MapBounds;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniOverlayItem;
import com.soltavex.utils.OmniUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account's devices and what can be done with them. */
public class DevicesTest extends AppTestCase {

	/**
	 * Builds the row view from scratch, with no recycled view, and reads one of its text lines.
	 */
	private String line(ListView list, int position, int lineId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(lineId)).getText().toString();
	}

	private GeoPoint center() {
		return cfgMgr.getMapView().getMapCenter();
	}

	@Test
	public void deviceListShowsRowsAndATapCentresTheMap() throws Exception {
		startAgreed();
		DeviceListActivity list = openDeviceList();
		Device bob = cfgMgr.devices.get(1);
		assertEquals("Bob Phone - 2125550102", line(list.getListView(), 1, R.id.row_line_1));
		// The second line is the speed turned from metres per second into mph by the factor
		// 2.236936, then the compass heading; e.g. 5 m/s is about 11.18 mph and a bearing of 90
		// gives E.
		assertEquals(bob.speed * 2.236936 + " mph -" + OmniUtils.getHeading(bob.bearing), line(list.getListView(), 1, R.id.row_line_2));
		assertTrue(line(list.getListView(), 1, R.id.row_line_3).startsWith(bob.address.street));

		// Tapping row 1 centres the map on that device at the default zoom and closes the list.
		list.getListView().performItemClick(null, 1, 1);
		assertEquals(bob.getGeoPoint(), center());
		assertEquals(OmniConstants.DEFAULT_ZOOM_LEVEL, cfgMgr.getMapView().getZoomLevel());
		assertTrue(list.isFinishing());

		// the devices button fits the map to all of them
		map.findViewById(R.id.map_btn_devices).performClick();
		// Mode 0 is the map mode that the devices button leaves.
		assertEquals(new MapBounds(cfgMgr.devices).center, center());
		assertEquals(0, cfgMgr.mapMode);

		// asking for the list again keeps one marker a device
		for (int i = 0; i < 2; i++) {
			// Clearing devices makes the list load them again; after two reloads the overlay still
			// has exactly one marker per device, with no duplicates.
			cfgMgr.devices = null;
			assertTrue(shadowOf(map).clickMenuItem(R.string.menu_devices));
			next(map, DeviceListActivity.class);
			waitFor(() -> cfgMgr.devices != null);
		}
		assertEquals(cfgMgr.devices.size(), cfgMgr.deviceOL.size());
	}

	@Test
	public void ownPhoneGetsTheShortMenu() throws Exception {
		startAgreed();
		// Key D opens the device list, as the menu item does.
		map.onKeyDown(KeyEvent.KEYCODE_D, null);
		DeviceListActivity list = next(map, DeviceListActivity.class);
		ContextMenuBuilder own = new ContextMenuBuilder(list);
		// Row 0 is this phone and row 1 is another device; both menus are built straight from
		// their menu infos.
		list.onCreateContextMenu(own, list.getListView(), contextItem(0, 0).getMenuInfo());
		ContextMenuBuilder other = new ContextMenuBuilder(list);
		list.onCreateContextMenu(other, list.getListView(), contextItem(0, 1).getMenuInfo());
		assertNull(own.findItem(R.string.menu_where_are_you));
		assertNull(own.findItem(R.string.menu_call_phone));
		assertNotNull(other.findItem(R.string.menu_where_are_you));
		// The own phone's menu has exactly four items fewer, and where-are-you and call are two of
		// them.
		assertEquals(other.size() - 4, own.size());
	}

	@Test
	public void detailsStepThroughTheDevicesAndWrapAtBothEnds() throws Exception {
		startAgreed();
		DeviceListActivity list = openDeviceList();
		list.onContextItemSelected(contextItem(R.string.menu_device_details, 2));
		DeviceDetailsActivity details = next(list, DeviceDetailsActivity.class);
		// Position 2 is the last of three devices, so details open at 3/3; next wraps to the first
		// one, this phone, and previous wraps back to the last and then steps to the second.
		assertEquals("3/3", ((TextView) details.findViewById(R.id.txt_records)).getText().toString());
		// the speed in mph, as the list shows it
		assertEquals(cfgMgr.devices.get(2).speed * 2.236936 + " mph", ((TextView) details.findViewById(R.id.txt_device_speed)).getText().toString());
		details.findViewById(R.id.next).performClick();
		assertEquals("1/3", ((TextView) details.findViewById(R.id.txt_records)).getText().toString());
		assertEquals(PHONE, ((TextView) details.findViewById(R.id.txt_device_id)).getText().toString());
		details.findViewById(R.id.previous).performClick();
		assertEquals("3/3", ((TextView) details.findViewById(R.id.txt_records)).getText().toString());
		details.findViewById(R.id.previous).performClick();
		assertEquals("2125550102", ((TextView) details.findViewById(R.id.txt_device_id)).getText().toString());
	}

	@Test
	public void historyListsTheDaysReportsWithDirectionMarkers() throws Exception {
		startAgreed();
		DeviceListActivity list = openDeviceList();
		list.onContextItemSelected(contextItem(R.string.menu_hisory, 0));
		DeviceHistoryActivity history = next(list, DeviceHistoryActivity.class);
		// The picker's month is zero-based, so month 4 is stored as "05" in eDate.
		history.dateSetListener.onDateSet(null, 2024, 4, 14);
		history.findViewById(R.id.mapBtn).performClick();
		EventListActivity events = next(history, EventListActivity.class);
		waitFor(() -> events.getListAdapter() != null && events.getListAdapter().getCount() == 3);
		assertEquals("2024-05-14", cfgMgr.eDate);
		// The first line of row 1 is the report's time followed by the device name.
		assertEquals("09:02:30 - Alice Phone", line(events.getListView(), 1, R.id.row_line_1));
		OmniOverlayItem marker = cfgMgr.eventOL.getItem(1);
		// An event's marker is the arrow for the sector of its bearing; 45 degrees falls in sector
		// 1, so the expected icon is R.drawable.ne.
		assertEquals(OmniUtils.getDirIcon(45), shadowOf(marker.getMarker(0)).getCreatedFromResId());
		// Help in the list's menu opens Help on the devices topic, as key H does
		shadowOf(events).clickMenuItem(R.string.label_object_menu_help);
		// Help is started from the map activity and opens on the devices tab.
		assertEquals(R.id.helpTab2, next(map, HelpActivity.class).getTabHost().getCurrentView().getId());

		events.onContextItemSelected(contextItem(R.string.menu_event_details, 1));
		EventDetailsActivity details = next(events, EventDetailsActivity.class);
		// From event 2 of 3, two steps forward pass 3/3 and wrap around to 1/3.
		details.findViewById(R.id.next).performClick();
		details.findViewById(R.id.next).performClick();
		assertEquals("1/3", ((TextView) details.findViewById(R.id.txt_records)).getText().toString());

		events.getListView().performItemClick(null, 2, 2);
		// Tapping event row 2 centres the map on that event.
		assertEquals(cfgMgr.events.get(2).getGeoPoint(), center());

		// a day without reports lists none
		list.onContextItemSelected(contextItem(R.string.menu_hisory, 0));
		history = next(list, DeviceHistoryActivity.class);
		// Month 0 is January; that day has no reports, so the test waits for events to be set
		// instead of for a row count.
		history.dateSetListener.onDateSet(null, 2024, 0, 1);
		history.findViewById(R.id.mapBtn).performClick();
		EventListActivity empty = next(history, EventListActivity.class);
		waitFor(() -> cfgMgr.events != null);
		assertTrue(empty.getListAdapter() == null || empty.getListAdapter().getCount() == 0);
	}

	@Test
	public void trackingMarksEachNewPositionPink() throws Exception {
		// The extra device and its first report are added before start, so the device is in the
		// loaded list.
		store.addDevice(ACCOUNT, "2125550150", "Tracker", 1, 10);
		store.addReport("2125550150", 40.70, -74.00, 0, 5, 90, 5, "2024-05-15 10:00:00");
		startAgreed();
		// The device is found by its id because its position depends on the store's order.
		int tracker = cfgMgr.devices.indexOf(cfgMgr.devices.stream().filter(d -> d.id.equals("2125550150")).findFirst().get());
		cfgMgr.mapMenuMode = true;
		// Tracking is started through the map's device menu; its first marker is the existing
		// report.
		cfgMgr.menus.performDeviceMenu(map, tracker, R.string.menu_track_device);
		waitFor(() -> cfgMgr.eventOL.size() == 1);
		// A report stamped with the current time is picked up as a new position; it must become a
		// second, pink marker, and its latitude is stored in events.
		store.addReport("2125550150", 40.71, -74.01, 0, 5, 90, 5, new java.util.Date());
		waitFor(() -> cfgMgr.eventOL.size() == 2);
		assertEquals(R.drawable.pink, shadowOf(cfgMgr.eventOL.getItem(1).getMarker(0)).getCreatedFromResId());
		assertEquals(40.71, cfgMgr.events.get(1).lat, 0);
		// a tracked marker's title carries the report's time
		assertTrue(cfgMgr.eventOL.getItem(0).getSnippet().startsWith("Tracker: 10:00:00 ("));
		// Mode 0, the one the devices button leaves, is set again at the end.
		cfgMgr.setMapMode(0);
	}

	@Test
	public void smsGoesToTheDeviceAndAnEmptyOneIsRefused() throws Exception {
		startAgreed();
		DeviceListActivity list = openDeviceList();
		list.onContextItemSelected(contextItem(R.string.menu_send_sms, 1));
		SendSMSActivity sms = next(list, SendSMSActivity.class);
		// An empty message shows the send-error toast and sends no SMS at all.
		sms.findViewById(R.id.btnSendSMS).performClick();
		assertEquals(sms.getString(R.string.label_message_send_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		((EditText) sms.findViewById(R.id.txtMessage)).setText("on my way");
		sms.findViewById(R.id.btnSendSMS).performClick();
		// The text goes to the id of the device chosen in the list.
		assertEquals("2125550102", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("on my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// Where-are-you sends the fixed request text straight to the device, with no screen in
		// between.
		list.onContextItemSelected(contextItem(R.string.menu_where_are_you, 2));
		assertEquals("2125550103", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(OmniConstants.MSG_SMS_WHERE_ARE_YOU, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void callDialsTheDevice() throws Exception {
		startAgreed();
		DeviceListActivity list = openDeviceList();
		list.onContextItemSelected(contextItem(R.string.menu_call_phone, 1));
		// The call intent is read from the map activity's shadow, so the dial is started from the
		// map; its URI is tel: followed by the device id.
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2125550102", call.getData().toString());
	}

	@Test
	public void uploadedPictureComesBackAsTheDevicesRowImage() throws Exception {
		startAgreed();
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_upload_image));
		Intent pick = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the album is the shared (external) one, where the user's photos are
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A small PNG is registered under a media content URI and returned as the picker's result,
		// as a gallery would return it.
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff00ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ContentResolver resolver = context().getContentResolver();
		shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The upload is complete once the store holds an image for this phone.
		waitFor(() -> store.image(PHONE) != null);

		// the next device list brings the device images along
		openDeviceList();
		waitFor(() -> cfgMgr.imageCache.get(PHONE) != null);
		map.onKeyDown(KeyEvent.KEYCODE_D, null);
		DeviceListActivity shown = next(map, DeviceListActivity.class);
		ImageView icon = (ImageView) shown.getListAdapter().getView(0, null, shown.getListView()).findViewById(R.id.icon_status);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void statusUpdateReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		startAgreed();
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_update_status));
		UpdateActivity update = next(map, UpdateActivity.class);
		update.findViewById(R.id.btnUpdateStatus).performClick();
		// An empty status is refused with the invalid-input toast; a filled-in one reaches the
		// store's status updates for this phone.
		assertEquals(update.getString(R.string.label_invalid_input), ShadowToast.getTextOfLatestToast());
		((EditText) update.findViewById(R.id.txtUpdateMsg)).setText("at the office");
		update.findViewById(R.id.btnUpdateStatus).performClick();
		waitFor(() -> store.statusUpdates(PHONE).contains("at the office"));
	}
}
