/*
 * Holds the app's single shared state and all server traffic. getInstance creates it lazily, and
 * setContext must run before most other methods, since it supplies the Context, the UI Handler,
 * databases, overlays and menu texts, and starts HttpSender. Requests go through request(), which
 * appends the account and device. processResponse splits each answer into rows, then posts apply
 * to the UI thread, where each answer kind replaces its list, makes each record the current item
 * for update(), then calls finalUpdate(). Location fixes feed sendLocation, and sendOOCEntry
 * replays buffered reports.
 */
package com.soltavex.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.soltavex.android.AcceptActivity;
import com.soltavex.android.BusinessListActivity;
import com.soltavex.android.DeviceListActivity;
import com.soltavex.android.DirectionListActivity;
import com.soltavex.android.EventListActivity;
import com.soltavex.android.FavoriteListActivity;
import com.soltavex.android.FriendListActivity;
import com.soltavex.android.OmniMap;
import com.soltavex.android.R;
import com.soltavex.android.SettingsActivity;
import com.soltavex.android.WeatherActivity;
import com.soltavex.android.ZoneListActivity;
import com.soltavex.utils.HttpSender;
import com.soltavex.utils.Logger;
import com.soltavex.utils.MenuActions;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniItemizedOverlay;
import com.soltavex.utils.OmniUtils;
import com.soltavex.utils.OocDBAdapter;
import com.soltavex.utils.PlacesDBAdapter;
import com.soltavex.utils.RepeatingAlarmReceiver;
import com.soltavex.utils.Sms;
import com.soltavex.utils.TrackingPoller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The app's shared state: settings, the lists the server sent, the selected objects, the map's
 * overlays and menus, and every request to the server. Answers are parsed on the sender's thread
 * and applied on the UI thread, one item at a time through OmniMap.handler, then the whole list
 * through OmniMap.finalHandler.
 */
public class ConfigManager {
	private static final String TAG = "ConfigManager";
	/**
	 * Created by the first getInstance call and never replaced afterwards.
	 */
	private static ConfigManager instance;

	// settings
	public String accountID = "";
	public String username = "";
	public String phoneName = "";
	public String phoneNumber = "";
	public String countryCode = "";
	public boolean isActivated;
	public boolean isRegister;
	public boolean enableTracking = true;
	public boolean enableFriends = true;
	/**
	 * Seconds between GPS reports; startLocationService multiplies it by 1000 for the location
	 * manager.
	 */
	public long frequency = OmniConstants.DEFAULT_FREQUENCY;
	public long devFrequency = OmniConstants.DEFAULT_FREQUENCY;
	/**
	 * Minimum movement in metres between location updates.
	 */
	public int distance = OmniConstants.DEFAULT_DISTANCE;
	public int accRadius = OmniConstants.ACCIDENT_RADIUS;
	/**
	 * Index into UNITS_CMD; loadSettings and validate look it up there, so it must stay within
	 * that array.
	 */
	public int unitID;
	public int tempUnit;
	public int tempDays = OmniConstants.TEMP_DAYS;
	/**
	 * A ready-made query fragment, for example "&hl=en" under an English locale.
	 */
	public String lang = "&hl=" + Locale.getDefault().getLanguage();
	public String method = OmniConstants.DIRECTIONS_CMDS[OmniConstants.DIRECTIONS_CAR];
	/**
	 * Derived from unitID, so it is recomputed in loadSettings and validate after unitID may have
	 * changed.
	 */
	public String units = OmniConstants.UNITS_CMD[0];

	// app state
	public Context ctx;
	/**
	 * Set by setContext when it is given an OmniMap, or by setMapView; while it is null, update
	 * and finalUpdate do nothing.
	 */
	public OmniMap map;
	private MapView mapView;
	public MenuActions menus;
	/**
	 * Created and started only by the first setContext; every request, report and image transfer
	 * enqueues on it, so none may be made before that.
	 */
	public HttpSender httpSender;
	public OocDBAdapter dbAdapter;
	public PlacesDBAdapter placesDbAdapter;
	/**
	 * The newest fix, from the listener or seeded from the last known GPS location; null until one
	 * exists.
	 */
	public Location lastLoc;
	public boolean isAppStarted;
	public boolean appState;
	public boolean isCallOut;
	public boolean mapMenuMode;
	public boolean siteStatus = true;
	public boolean loadingStarted;
	/**
	 * True while no track request is outstanding. startTracking sets it, updateDeviceTracking
	 * clears it, and every "track" answer sets it again.
	 */
	public boolean semaphore;
	public int mapMode;
	public int dialogMode;
	public int helpFlag;
	public int placeMode;
	public int index;
	/**
	 * -1 until setDirValue chooses a Search tab; fromToMode starts at -1 for the same reason.
	 */
	public int searchMode = -1;
	public int selectMode;
	public int fromToMode = -1;
	public int devFavIndex;
	public int emergSymbol;
	public boolean isEmergency;
	public String eDate;
	public String weatherStr;
	/**
	 * Kept current by OmniMapOverlay on every draw and tap, along with zoomLevel.
	 */
	public GeoPoint center = new GeoPoint(0, 0);
	public int zoomLevel = OmniConstants.DEFAULT_ZOOM_LEVEL;
	/**
	 * Keyed by device id or friend deviceID. Access is synchronized because images are stored by
	 * the sender while apply reads them on the UI thread.
	 */
	public Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most one is referenced here; setMapMode drops it for any mode other than tracking.
	 */
	private TrackingPoller poller;
	/**
	 * Bound to the main looper in setContext, so post works only after that call.
	 */
	private Handler ui;

	// lists from the server and the database, and the selected item of each
	public List<Device> devices;
	public List<Device> events;
	public List<Place> favorites;
	public List<Business> businesses;
	public List<Business> incidents;
	public List<Weather> weathers;
	public List<Friend> friends;
	public List<Zone> zones;
	/**
	 * Only this list is created up front. The others stay null until their first answer, and
	 * getDevices and getEvents return an empty list while they are null.
	 */
	public List<Direction> directions = new ArrayList<Direction>();
	/**
	 * Also the item being added during a "devices" answer, so after that answer it holds the last
	 * row; event, business, friend and zone work the same way.
	 */
	public Device device;
	public Device event;
	public Place place;
	public Place myAddress;
	public Business business;
	public Friend friend;
	public Zone zone;

	// open screens
	public SettingsActivity settingsActivity;
	public DeviceListActivity deviceList;
	public EventListActivity eventList;
	public FavoriteListActivity favList;
	public BusinessListActivity businessList;
	public WeatherActivity weatherList;
	public FriendListActivity friendList;
	public ZoneListActivity zoneList;
	public DirectionListActivity directionList;

	// map overlays
	public OmniItemizedOverlay addressOL;
	public OmniItemizedOverlay businessOL;
	public OmniItemizedOverlay placeOL;
	public OmniItemizedOverlay deviceOL;
	public OmniItemizedOverlay incidentOL;
	public OmniItemizedOverlay eventOL;
	public OmniItemizedOverlay zoneOL;

	// map marker menus: each *ItemID lists the commands MenuActions runs, *Items their texts
	public int[] addressItemID = { R.string.menu_detail, R.string.menu_call_phone, R.string.menu_directions_to,
			R.string.menu_directions_from, R.string.menu_add, R.string.menu_accidents, R.string.menu_weather };
	public int[] deviceItemID = { R.string.menu_display, R.string.menu_device_list, R.string.menu_where_are_you,
			R.string.menu_hisory, R.string.menu_device_details, R.string.menu_track_device, R.string.menu_send_sms,
			R.string.menu_call_phone, R.string.menu_directions_to, R.string.menu_directions_from, R.string.menu_zones,
			R.string.menu_accidents, R.string.menu_weather };
	/**
	 * The same commands as deviceItemID, without where-are-you, tracking, SMS and call.
	 */
	public int[] deviceShortItemID = { R.string.menu_display, R.string.menu_device_list, R.string.menu_hisory,
			R.string.menu_device_details, R.string.menu_directions_to, R.string.menu_directions_from,
			R.string.menu_zones, R.string.menu_accidents, R.string.menu_weather };
	public int[] eventItemID = { R.string.menu_display, R.string.menu_event_list, R.string.menu_event_details,
			R.string.menu_track_device, R.string.menu_send_sms, R.string.menu_call_phone, R.string.menu_accidents,
			R.string.menu_weather };
	public int[] businessItemID = { R.string.menu_display, R.string.menu_detail, R.string.menu_business_list,
			R.string.menu_call_phone, R.string.menu_directions_to, R.string.menu_directions_from, R.string.menu_add,
			R.string.menu_accidents, R.string.menu_weather };
	public int[] placeItemID = { R.string.menu_display, R.string.menu_detail, R.string.menu_place_list,
			R.string.menu_call_phone, R.string.menu_directions_to, R.string.menu_directions_from, R.string.menu_edit,
			R.string.menu_delete, R.string.menu_accidents, R.string.menu_weather };
	public int[] zoneItemID = { R.string.menu_display, R.string.menu_zones, R.string.menu_accidents,
			R.string.menu_weather };
	/**
	 * Rebuilt from the ID arrays on every setContext, so they follow the current locale; entry i
	 * of each text array belongs to entry i of its ID array.
	 */
	public CharSequence[] addressItems;
	public CharSequence[] deviceItems;
	public CharSequence[] deviceShortItems;
	public CharSequence[] eventItems;
	public CharSequence[] businessItems;
	public CharSequence[] placeItems;
	public CharSequence[] zoneItems;

	/**
	 * Kept in one field so startLocationService can remove the earlier registration before adding
	 * it again; each fix is stored in lastLoc and reported.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			lastLoc = loc;
			sendLocation(loc);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
	};

	private ConfigManager() {
		Logger.cfgMgr = this;
	}

	/**
	 * Synchronized so that two threads calling at once still share a single instance.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) instance = new ConfigManager();
		return instance;
	}

	/**
	 * Binds the app to its map activity: loads the settings, opens the databases, builds the
	 * overlays and menus and starts the HTTP sender once.
	 */
	public void setContext(Context c) {
		Logger.log(TAG, "> setContext");
		ctx = c;
		// Another kind of Context leaves map as it was.
		if (c instanceof OmniMap) map = (OmniMap) c;
		ui = new Handler(Looper.getMainLooper());
		loadSettings();
		// Databases, menus, overlays and the sender are created only on the first call, and later
		// calls reuse them.
		if (dbAdapter == null) dbAdapter = new OocDBAdapter(c);
		if (placesDbAdapter == null) placesDbAdapter = new PlacesDBAdapter(c);
		if (menus == null) menus = new MenuActions(this);
		// All seven overlays are created together, so testing addressOL alone is enough.
		if (addressOL == null) {
			addressOL = overlay(R.drawable.marker);
			businessOL = overlay(R.drawable.blue_dot);
			placeOL = overlay(R.drawable.blue);
			deviceOL = overlay(R.drawable.green_dot);
			incidentOL = overlay(R.drawable.orange_dot);
			eventOL = overlay(R.drawable.pink);
			zoneOL = overlay(R.drawable.green);
		}
		addressItems = texts(addressItemID);
		deviceItems = texts(deviceItemID);
		deviceShortItems = texts(deviceShortItemID);
		eventItems = texts(eventItemID);
		businessItems = texts(businessItemID);
		placeItems = texts(placeItemID);
		zoneItems = texts(zoneItemID);
		// Must stay after placesDbAdapter is created, since setPlaces reads from it.
		setPlaces();
		if (httpSender == null) {
			httpSender = new HttpSender(this);
			httpSender.start();
		}
	}

	/**
	 * The marker drawable comes from ctx, so ctx must already be set.
	 */
	private OmniItemizedOverlay overlay(int markerId) {
		return new OmniItemizedOverlay(this, ctx.getResources().getDrawable(markerId));
	}

	private CharSequence[] texts(int[] ids) {
		CharSequence[] texts = new CharSequence[ids.length];
		for (int i = 0; i < ids.length; i++) texts[i] = ctx.getString(ids[i]);
		return texts;
	}

	/********************************************************************************************
	*                                       settings
	********************************************************************************************/
	private void loadSettings() {
		// Each value falls back to the field's current value when its key is missing, so on a
		// first run the field initializers act as defaults.
		SharedPreferences p = ctx.getSharedPreferences(OmniConstants.USER_PREFERENCE, Context.MODE_PRIVATE);
		accountID = p.getString(OmniConstants.GTRAK_ACCOUNT_ID, accountID);
		username = p.getString(OmniConstants.GTRAK_USERNAME, username);
		phoneName = p.getString(OmniConstants.GTRAK_PHONE_NAME, phoneName);
		phoneNumber = p.getString(OmniConstants.GTRAK_PHONE_NUMBER, phoneNumber);
		countryCode = p.getString(OmniConstants.GTRAK_COUNTRY_CODE, countryCode);
		isActivated = p.getBoolean(OmniConstants.GTRAK_IS_ACTIVATED, isActivated);
		enableTracking = p.getBoolean(OmniConstants.GTRAK_ALLOW_TRACKING, enableTracking);
		enableFriends = p.getBoolean(OmniConstants.GTRAK_ALLOW_FRIENDS, enableFriends);
		frequency = p.getLong(OmniConstants.GTRAK_FREQUENCY, frequency);
		devFrequency = p.getLong(OmniConstants.GTRAK_DEVICE_FREQUENCY, devFrequency);
		distance = p.getInt(OmniConstants.GTRAK_DISTANCE, distance);
		accRadius = p.getInt(OmniConstants.GTRAK_ACC_RADIUS, accRadius);
		unitID = p.getInt(OmniConstants.GTRAK_UNITS, unitID);
		tempUnit = p.getInt(OmniConstants.GTRAK_TEMP_UNITS, tempUnit);
		tempDays = p.getInt(OmniConstants.GTRAK_TEMP_DAYS, tempDays);
		units = OmniConstants.UNITS_CMD[unitID];
	}

	/**
	 * commit writes synchronously and returns only once the values are stored.
	 */
	private void saveSettings() {
		ctx.getSharedPreferences(OmniConstants.USER_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putString(OmniConstants.GTRAK_ACCOUNT_ID, accountID)
			.putString(OmniConstants.GTRAK_USERNAME, username)
			.putString(OmniConstants.GTRAK_PHONE_NAME, phoneName)
			.putString(OmniConstants.GTRAK_PHONE_NUMBER, phoneNumber)
			.putString(OmniConstants.GTRAK_COUNTRY_CODE, countryCode)
			.putBoolean(OmniConstants.GTRAK_IS_ACTIVATED, isActivated)
			.putBoolean(OmniConstants.GTRAK_ALLOW_TRACKING, enableTracking)
			.putBoolean(OmniConstants.GTRAK_ALLOW_FRIENDS, enableFriends)
			.putLong(OmniConstants.GTRAK_FREQUENCY, frequency)
			.putLong(OmniConstants.GTRAK_DEVICE_FREQUENCY, devFrequency)
			.putInt(OmniConstants.GTRAK_DISTANCE, distance)
			.putInt(OmniConstants.GTRAK_ACC_RADIUS, accRadius)
			.putInt(OmniConstants.GTRAK_UNITS, unitID)
			.putInt(OmniConstants.GTRAK_TEMP_UNITS, tempUnit)
			.putInt(OmniConstants.GTRAK_TEMP_DAYS, tempDays)
			.commit();
	}

	public String getAccountID() {
		return accountID;
	}

	public String getUsername() {
		return username;
	}

	public String getPhoneName() {
		return phoneName;
	}

	/**
	 * Stores the settings, asks for location updates at the new frequency and distance, and asks
	 * the server to validate the account; its answer activates the app or refuses it. Sent
	 * directly, since the sender only sends for an activated account.
	 */
	public void validate(final String url) {
		Logger.log(TAG, "> validate - url: " + url);
		// units is derived again first, because the settings screen may have changed unitID.
		units = OmniConstants.UNITS_CMD[unitID];
		saveSettings();
		startLocationService(ctx);
		// The blocking network call runs on its own thread; processResponse then posts the
		// "validate" answer back to the UI thread.
		new Thread() {
			public void run() {
				try {
					processResponse(new DefaultHttpClient().execute(new HttpGet(url)));
				} catch (Exception e) {
					Logger.log(TAG, "> validate - failed: " + e);
					// Toasts must be shown on the UI thread, so the alert goes through ui rather
					// than being shown from this thread.
					post(new Runnable() {
						public void run() {
							displayAlert(R.string.label_website_down);
						}
					});
				}
			}
		}.start();
	}

	/** Opens the settings, where the account is entered and activated. */
	public void handleActivationError() {
		Intent i = new Intent(ctx, SettingsActivity.class);
		ctx.startActivity(i);
	}

	/********************************************************************************************
	*                                       messages
	********************************************************************************************/
	public void displayAlert(int msgId) {
		Toast.makeText(ctx, msgId, Toast.LENGTH_SHORT).show();
	}

	public void showDialog(Activity a, int titleId, int msgId) {
		new AlertDialog.Builder(a)
			.setTitle(titleId)
			.setMessage(msgId)
			.setPositiveButton(R.string.label_ok, null)
			.show();
	}

	private void post(Runnable r) {
		ui.post(r);
	}

	/********************************************************************************************
	*                                    location and reports
	********************************************************************************************/
	/**
	 * Reports this phone's position on every update of at least frequency seconds and distance
	 * metres, and starts the heartbeat alarm.
	 */
	public void startLocationService(Context c) {
		Logger.log(TAG, "> startLocationService");
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		try {
			// A null result leaves the previous lastLoc in place.
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) lastLoc = last;
			// Removing first means a second call, for example from validate with new settings,
			// replaces the old registration instead of adding a second one.
			lm.removeUpdates(locationListener);
			// For example, a frequency of 60 gives a minimum of 60000 ms between updates.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, frequency * 1000, distance, locationListener);
		} catch (Exception e) {
			// Any failure from the GPS provider is only logged, and the heartbeat alarm below is
			// still scheduled.
			Logger.log(TAG, "> startLocationService - no GPS: " + e);
		}
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent yield the same PendingIntent on every call, so
		// setRepeating replaces the earlier alarm rather than adding another.
		PendingIntent heartbeat = PendingIntent.getBroadcast(c, 0, new Intent(c, RepeatingAlarmReceiver.class), 0);
		long period = OmniConstants.HEARTBEAT_FREQUENCY * 1000;
		// The first alarm fires one period from now and then every period after that; RTC_WAKEUP
		// wakes the device for it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, period, heartbeat);
	}

	public GeoPoint getLastLocationGeoPoint() {
		if (lastLoc == null) return null;
		// Degrees become microdegrees with truncation, so 45.1234567 becomes 45123456.
		return new GeoPoint((int) (lastLoc.getLatitude() * 1E6), (int) (lastLoc.getLongitude() * 1E6));
	}

	public void sendLastLocation() {
		if (lastLoc != null) sendLocation(lastLoc);
	}

	/** A GPS report; if it cannot be sent it is kept in the out-of-coverage buffer. */
	private void sendLocation(Location loc) {
		// Unlike request(), the account and device fields come first here; the fix time is
		// formatted with SMS_DATE_FORMAT and encoded.
		String data = auth() + "&lat=" + loc.getLatitude() + "&lng=" + loc.getLongitude()
				+ "&alt=" + loc.getAltitude() + "&speed=" + loc.getSpeed() + "&bearing=" + loc.getBearing()
				+ "&acc=" + loc.getAccuracy()
				+ "&time=" + OmniUtils.encodeData(OmniConstants.SMS_DATE_FORMAT.format(new Date(loc.getTime())));
		HttpMessage msg = new HttpMessage(OmniConstants.GPS_MGR, data, false, 0L);
		// isStore marks this report for buffering, and its id is 0 because it is not yet in the
		// database.
		msg.isStore = true;
		httpSender.enqueue(msg);
	}

	/** Resends the oldest buffered report; HttpSender calls this again after each success. */
	public void sendOOCEntry() {
		// Does nothing before setContext or when the buffer is empty.
		if (dbAdapter == null || httpSender == null || dbAdapter.getCount() == 0) return;
		long id = dbAdapter.getFirst();
		// The buffered row id travels with the message, while fresh reports carry 0.
		httpSender.enqueue(new HttpMessage(OmniConstants.GPS_MGR, dbAdapter.getEntry(id), false, id));
	}

	/**
	 * For example, account "A1" and phone "555" give "&account=A1&dev=555".
	 */
	private String auth() {
		return "&account=" + accountID + "&dev=" + phoneNumber;
	}

	/**
	 * All list, search and friend requests pass through here, so each one ends with the account
	 * and device; for example, requestDeviceList sends "&cmd=devices&account=…&dev=…".
	 */
	private void request(String url, String data) {
		httpSender.enqueue(new HttpMessage(url, data + auth(), true, 0L));
	}

	/********************************************************************************************
	*                                       map
	********************************************************************************************/
	public void setMapView(OmniMap m, MapView v) {
		map = m;
		mapView = v;
	}

	public MapView getMapView() {
		return mapView;
	}

	/** Any mode but tracking stops the tracking poller. */
	public void setMapMode(int mode) {
		mapMode = mode;
		if (mode != OmniConstants.TRACKING_MODE && poller != null) {
			poller.running = false;
			poller = null;
		}
	}

	public void clearOverlays() {
		addressOL.clear();
		businessOL.clear();
		placeOL.clear();
		deviceOL.clear();
		incidentOL.clear();
		eventOL.clear();
		zoneOL.clear();
	}

	/**
	 * The address nearest to a point, asked of the server at once; null when there is no answer.
	 */
	public OmniAddress getGeoAddress(double lat, double lng) {
		// The request runs on the caller's thread and blocks until the server answers.
		try {
			HttpResponse r = new DefaultHttpClient().execute(new HttpGet(
					OmniConstants.GEO_MGR + "reverse&lat=" + lat + "&lng=" + lng + auth()));
			List<String[]> rows = rows(EntityUtils.toString(r.getEntity(), "UTF-8"));
			// Row 0 holds the answer kind, so row 1 is the first record. It is read in toPlace's
			// layout, and only its address is kept.
			if (rows.size() > 1) return toPlace(rows.get(1)).address;
		} catch (Exception e) {
			Logger.log(TAG, "> getGeoAddress - failed: " + e);
		}
		return null;
	}

	/********************************************************************************************
	*                                       devices
	********************************************************************************************/
	public void requestDeviceList() {
		// The mode is set before the request, so the map is already in devices mode when the
		// answer arrives.
		mapMode = OmniConstants.DEVICES_MODE;
		request(OmniConstants.DATA_MGR, "&cmd=devices");
	}

	public List<Device> getDevices() {
		return devices != null ? devices : new ArrayList<Device>();
	}

	public void setDevice(int i) {
		// index is shared with setEvent, so it holds whichever selection was made last.
		index = i;
		device = devices.get(i);
	}

	public List<Device> getEvents() {
		return events != null ? events : new ArrayList<Device>();
	}

	public void setEvent(int i) {
		index = i;
		event = events.get(i);
	}

	/** The cached events are shown as a history list (map mode 3). */
	public void setEvents() {
		mapMode = OmniConstants.LIST_MODE;
	}

	public void requestHistoryList(String date, int mode) {
		eDate = date;
		// events is nulled, so getEvents returns an empty list until the "events" answer arrives,
		// and that answer clears loadingStarted.
		events = null;
		loadingStarted = true;
		mapMode = OmniConstants.LIST_MODE;
		request(OmniConstants.DATA_MGR, "&cmd=history&device=" + device.id + "&date=" + date);
	}

	/** Polls cfgMgr.device's newest position every device.frequency seconds (map mode 4). */
	public void startTracking() {
		setMapMode(OmniConstants.TRACKING_MODE);
		// The list starts empty and eventOL is cleared, so "track" answers append only the
		// positions seen from now on.
		events = new ArrayList<Device>();
		eventOL.clear();
		eDate = OmniConstants.DATE_FORMAT.format(new Date());
		semaphore = true;
		poller = new TrackingPoller(this);
		poller.device = device;
		poller.start();
	}

	public void updateDeviceTracking() {
		semaphore = false;
		// The request uses the poller's device, not cfgMgr.device, so selecting another device
		// does not change what is being tracked.
		request(OmniConstants.DATA_MGR, "&cmd=track&device=" + poller.device.id);
	}

	public void sendSMS(String phone, String text) {
		Sms.getInstance().sendSMS(ctx, phone, text);
	}

	public void callPhone(String phone) {
		ctx.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(OmniConstants.TO_TELEPHONE + phone)));
	}

	/** Posts a picked picture as this phone's image (or the named device's). */
	public void uploadImage(String name, Uri uri) {
		// An empty name falls back to this phone's number; for example, "" with phoneNumber "555"
		// posts to IMAGE_UPLOADER + "555".
		HttpMessage msg = new HttpMessage(OmniConstants.IMAGE_UPLOADER + (name.length() == 0 ? phoneNumber : name), "", false, 0L);
		msg.imageMode = OmniConstants.IMAGE_MODE_POST;
		msg.uri = uri;
		httpSender.enqueue(msg);
	}

	public void sendStatusUpdate(String text) {
		request(OmniConstants.DATA_MGR, "&cmd=status&msg=" + OmniUtils.encodeData(text));
	}

	/********************************************************************************************
	*                                       places
	********************************************************************************************/
	public void setPlaces() {
		// Favourites come from the local database, not from the server.
		favorites = placesDbAdapter.getList();
	}

	/** The selected business becomes cfgMgr.place. */
	public void setBusiness2Place() {
		// The address is rebuilt field by field into a new OmniAddress, and the street also serves
		// as the Place's second text.
		place = new Place(0, business.name, business.address.street, business.phone, business.lat, business.lng);
		place.address = new OmniAddress(business.address.street, business.address.city, business.address.state, business.address.country);
	}

	/** The address found last becomes cfgMgr.place. */
	public void setAddress2Place() {
		// Requires myAddress with a non-null address; both OmniMapOverlay and the "address" answer
		// set one before calling this.
		place = new Place(0, myAddress.name, myAddress.address.street, myAddress.phone, myAddress.lat, myAddress.lng);
		place.address = new OmniAddress(myAddress.address.street, myAddress.address.city, myAddress.address.state, myAddress.address.country);
	}

	/********************************************************************************************
	*                                    search and services
	********************************************************************************************/
	public void addressSearch(String address, int mode) {
		mapMode = mode;
		// The caller chooses the mode; the "address" answer keeps only its first record.
		request(OmniConstants.GEO_MGR, "address&q=" + OmniUtils.encodeAddress(address));
	}

	public void businessSearch(String what, String near) {
		mapMode = OmniConstants.BUSINESS_MODE;
		// Both terms are encoded; results come back under the kind "businesses", and poiSearch's
		// results arrive under the same kind.
		request(OmniConstants.GEO_MGR, "business&q=" + OmniUtils.encodeAddress(what) + "&near=" + OmniUtils.encodeAddress(near));
	}

	public void poiSearch(String text) {
		mapMode = OmniConstants.BUSINESS_MODE;
		request(OmniConstants.GEO_MGR, "poi&q=" + OmniUtils.encodeAddress(text));
	}

	public void setBusinesses() {
		mapMode = OmniConstants.BUSINESS_MODE;
	}

	public void requestAccidents(double lat, double lng) {
		mapMode = OmniConstants.INCIDENT_MODE;
		// The search radius comes from the accRadius setting.
		request(OmniConstants.GEO_MGR, "incidents&lat=" + lat + "&lng=" + lng + "&radius=" + accRadius);
	}

	public void requestWeather(double lat, double lng) {
		// weathers is nulled until the "weather" answer replaces it and switches the map to
		// weather mode.
		weathers = null;
		request(OmniConstants.GEO_MGR, "weather&lat=" + lat + "&lng=" + lng + "&days=" + tempDays + "&unit=" + tempUnit);
	}

	/**
	 * Opens Search on the given tab with one end of the directions filled: selectMode is the
	 * "near" option (address, device or favourite), index the item of that list.
	 */
	public void setDirValue(int searchMode, int selectMode, int itemID, int index) {
		this.searchMode = searchMode;
		this.selectMode = selectMode;
		// Only menu_directions_from gives FROM_MODE; any other item, menu_directions_to included,
		// gives TO_MODE.
		this.fromToMode = (itemID == R.string.menu_directions_from) ? OmniConstants.FROM_MODE : OmniConstants.TO_MODE;
		this.devFavIndex = index;
	}

	/********************************************************************************************
	*                                    friends and zones
	********************************************************************************************/
	public void requestFriendList() {
		request(OmniConstants.FRIENDS_MGR, "list");
	}

	public void invite(String cmd, String id, int status) {
		invite(cmd, id, status, "");
	}

	public void invite(String cmd, String id, int status, String text) {
		// For example, invite(FRIENDS_INVITE, "555", 0, "hi") sends FRIENDS_INVITE +
		// "&friend=555&status=0&msg=hi" followed by the account and device.
		request(OmniConstants.FRIENDS_MGR, cmd + "&friend=" + id + "&status=" + status + "&msg=" + OmniUtils.encodeData(text));
	}

	public void requestZoneList() {
		// Requires a selected device; ZoneListActivity checks for one before calling.
		request(OmniConstants.DATA_MGR, "&cmd=zones&device=" + device.id);
	}

	/********************************************************************************************
	*                                       answers
	********************************************************************************************/
	/**
	 * Reads an answer of the server: its first line names what it answers, each further line is
	 * one record of '|'-separated fields.
	 */
	public void processResponse(HttpResponse response) throws java.io.IOException {
		// The whole body is read as UTF-8 on the calling thread.
		final List<String[]> rows = rows(EntityUtils.toString(response.getEntity(), "UTF-8"));
		// An empty body is ignored without touching the UI.
		if (rows.isEmpty()) return;
		// The first field of the first row names the answer, for example "devices"; after removal,
		// rows holds only records.
		final String kind = rows.remove(0)[0];
		Logger.log(TAG, "> processResponse - " + kind + ": " + rows.size());
		// apply changes lists, overlays and views, so it is posted to the UI thread; rows and kind
		// are captured as final.
		post(new Runnable() {
			public void run() {
				apply(kind, rows);
			}
		});
	}

	private void apply(String kind, List<String[]> rows) {
		if (kind.equals("validate")) {
			// The account is activated only when the first record's first field is exactly "1"; an
			// answer with no record counts as a refusal, and the result is saved at once.
			isActivated = rows.size() > 0 && rows.get(0)[0].equals("1");
			saveSettings();
			if (isActivated) {
				mapMode = OmniConstants.ACTIVATION_MODE;
				update();
			} else
				displayAlert(R.string.label_invalid_account);
		} else if (kind.equals("devices")) {
			devices = new ArrayList<Device>();
			deviceOL.clear();
			mapMode = OmniConstants.DEVICES_MODE;
			for (String[] row : rows) {
				// device is set before update() so OmniMap sees this row as current. Any cached
				// picture is attached at once, and a fresh one is still requested.
				device = toDevice(row);
				device.image = imageCache.get(device.id);
				update();
				devices.add(device);
				requestImage(device, null);
			}
			// An empty device answer sends no final update.
			if (!rows.isEmpty()) finalUpdate();
		} else if (kind.equals("events")) {
			events = new ArrayList<Device>();
			eventOL.clear();
			// event is nulled, so an empty history leaves no event selected.
			event = null;
			mapMode = OmniConstants.LIST_MODE;
			for (String[] row : rows) {
				event = toDevice(row);
				update();
				events.add(event);
			}
			loadingStarted = false;
			finalUpdate();
		} else if (kind.equals("track")) {
			// semaphore is restored before any early return, so it is true after every track
			// answer.
			semaphore = true;
			// The answer is dropped when it has no record or when tracking has already ended.
			if (rows.isEmpty() || mapMode != OmniConstants.TRACKING_MODE) return;
			Device e = toDevice(rows.get(0));
			// A position with the same time text as the last one kept is a repeat and is skipped,
			// so two polls that return the same fix add a single event.
			if (events.isEmpty() || !e.time.equals(events.get(events.size() - 1).time)) {
				event = e;
				update();
				events.add(e);
			}
		} else if (kind.equals("address")) {
			if (rows.isEmpty()) {
				displayAlert(R.string.label_message_no_record);
				return;
			}
			// Only the first record is used; it becomes myAddress and, through setAddress2Place,
			// cfgMgr.place.
			myAddress = toPlace(rows.get(0));
			setAddress2Place();
			addressOL.clear();
			finalUpdate();
		} else if (kind.equals("businesses") || kind.equals("incidents")) {
			boolean incident = kind.equals("incidents");
			List<Business> list = new ArrayList<Business>();
			// The new list replaces the old one before it is filled, so other readers see it grow.
			if (incident) incidents = list; else businesses = list;
			(incident ? incidentOL : businessOL).clear();
			mapMode = incident ? OmniConstants.INCIDENT_MODE : OmniConstants.BUSINESS_MODE;
			for (String[] row : rows) {
				business = toBusiness(row);
				update();
				list.add(business);
			}
			// An empty result only shows an alert and sends no final update.
			if (rows.isEmpty()) displayAlert(R.string.label_message_no_record);
			else finalUpdate();
		} else if (kind.equals("weather")) {
			List<Weather> list = new ArrayList<Weather>();
			// Weather records get no update() per item, and finalUpdate is sent even when the list
			// is empty.
			for (String[] row : rows) list.add(toWeather(row));
			weathers = list;
			mapMode = OmniConstants.WEATHER_MODE;
			finalUpdate();
		} else if (kind.equals("friends")) {
			// An answer of one single-field row leaves the friend list and the map mode untouched.
			if (rows.size() == 1 && rows.get(0).length == 1) return;
			friends = new ArrayList<Friend>();
			Friend invitation = null;
			mapMode = OmniConstants.FRIENDS_MODE;
			for (String[] row : rows) {
				Friend f = toFriend(row);
				// Pending invitations are not listed. Only the last one is kept, and it becomes
				// friend for AcceptActivity once the list has been drawn.
				if (f.pending) {
					invitation = f;
					continue;
				}
				f.image = imageCache.get(f.deviceID);
				friend = f;
				update();
				friends.add(f);
				requestImage(null, f);
			}
			finalUpdate();
			if (invitation != null) {
				friend = invitation;
				ctx.startActivity(new Intent(ctx, AcceptActivity.class));
			}
		} else if (kind.equals("zones")) {
			zones = new ArrayList<Zone>();
			zoneOL.clear();
			mapMode = OmniConstants.ZONE_MODE;
			for (String[] row : rows) {
				zone = toZone(row);
				update();
				zones.add(zone);
			}
			// An empty zone answer sends no final update, but an open zone list is refreshed
			// directly so that it shows no rows.
			if (!rows.isEmpty()) finalUpdate();
			else if (zoneList != null) zoneList.updateList();
		}
	}

	// asks HttpSender for the picture of a device or a friend; it lands on the item and in imageCache
	private void requestImage(Device d, Friend f) {
		// Exactly one of d and f is expected: devices pass (device, null) and friends pass (null,
		// friend).
		HttpMessage msg = new HttpMessage(OmniConstants.IMAGE_DOWNLOADER, "", false, 0L);
		msg.imageMode = OmniConstants.IMAGE_MODE_GET;
		msg.device = d;
		msg.friend = f;
		httpSender.enqueue(msg);
	}

	// runs OmniMap.update for the current item now, on the UI thread; called before the item is
	// added to its list, so the marker's index is the item's position in the list
	private void update() {
		// The current item field must already hold the record, because the handler runs
		// immediately within this call.
		if (map != null) map.handler.dispatchMessage(map.handler.obtainMessage());
	}

	// has OmniMap.finalUpdate fit the map to the whole list; an empty list has no bounds to fit
	private void finalUpdate() {
		// sendMessage queues the message, so it runs after apply returns, when every item of the
		// list has been added.
		if (map != null) map.finalHandler.sendMessage(map.finalHandler.obtainMessage());
	}

	private static List<String[]> rows(String text) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : text.split("\n")) {
			// Blank lines are dropped. The -1 limit keeps empty fields, so "a||b|" gives four
			// fields, and the parsers below read fields by position.
			if (line.trim().length() > 0) rows.add(line.trim().split("\\|", -1));
		}
		return rows;
	}

	private static double num(String s) {
		// An empty field reads as 0; any other non-numeric text throws NumberFormatException.
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	// id|name|status|lat|lng|alt|speed|bearing|accuracy|frequency|distance|time|street|city|state|country
	private static Device toDevice(String[] f) {
		// Needs at least 16 fields; status is true only for "1", and frequency and distance are
		// truncated to whole numbers.
		Device d = new Device();
		d.id = f[0];
		d.name = f[1];
		d.status = f[2].equals("1");
		d.lat = num(f[3]);
		d.lng = num(f[4]);
		d.alt = num(f[5]);
		d.speed = num(f[6]);
		d.bearing = num(f[7]);
		d.accuracy = num(f[8]);
		d.frequency = (long) num(f[9]);
		d.distance = (int) num(f[10]);
		d.time = f[11];
		d.address = new OmniAddress(f[12], f[13], f[14], f[15]);
		return d;
	}

	// name|lat|lng|street|city|state|country
	private static Place toPlace(String[] f) {
		// The street serves as both the Place's second text and the address street; the phone is
		// left empty.
		Place p = new Place(0, f[0], f[3], "", num(f[1]), num(f[2]));
		p.address = new OmniAddress(f[3], f[4], f[5], f[6]);
		return p;
	}

	// name|phone|lat|lng|street|city|state|country|category
	private static Business toBusiness(String[] f) {
		// Needs 9 fields, with the category last.
		Business b = new Business();
		b.name = f[0];
		b.phone = f[1];
		b.lat = num(f[2]);
		b.lng = num(f[3]);
		b.address = new OmniAddress(f[4], f[5], f[6], f[7]);
		b.category = f[8];
		return b;
	}

	// day|condition|max|min|unit|img|wind|hum
	private static Weather toWeather(String[] f) {
		// All eight fields are kept as text, with no numeric parsing.
		Weather w = new Weather();
		w.day = f[0];
		w.condition = f[1];
		w.max = f[2];
		w.min = f[3];
		w.unit = f[4];
		w.img = f[5];
		w.wind = f[6];
		w.hum = f[7];
		return w;
	}

	// deviceID|name|date|myStatus|pending
	private static Friend toFriend(String[] f) {
		// myStatus is truncated to an int, and pending is true only for "1".
		Friend fr = new Friend();
		fr.deviceID = f[0];
		fr.name = f[1];
		fr.date = f[2];
		fr.myStatus = (int) num(f[3]);
		fr.pending = f[4].equals("1");
		return fr;
	}

	// name|address|type|lat|lng|radius
	private static Zone toZone(String[] f) {
		// The six fields are passed in row order, with lat, lng and radius parsed as numbers; for
		// example, a radius field of "200" gives 200.0.
		return new Zone(f[0], f[1], f[2], num(f[3]), num(f[4]), num(f[5]));
	}
}
