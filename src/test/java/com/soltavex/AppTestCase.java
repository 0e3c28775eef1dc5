/*
 * Base for the Robolectric app tests. Before each test it resets the store and replaces the
 * ConfigManager singleton; its helpers then write activation settings, start OmniMap, follow the
 * activities started and poll until the server's answers arrive. Tests usually begin with
 * startAgreed and open each further screen with next. The main looper only runs queued work inside
 * idle or waitFor.
 */
package com.soltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.soltavex.android.DeviceListActivity;
import com.soltavex.android.OmniMap;
import com.soltavex.android.R;
import com.soltavex.model.ConfigManager;
import com.soltavex.stub.Store;
import com.soltavex.stub.TrackingServer;
import com.soltavex.utils.OmniConstants;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the server stand-in and gives each test a fresh ConfigManager and store; the app is
 * started as the launcher starts it, through OmniMap.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String ACCOUNT = "123456789012";
	public static final String PHONE = "2125550101";
	
	protected Store store;
	protected ConfigManager cfgMgr;
	protected ActivityController<OmniMap> mapController;
	protected OmniMap map;

	@BeforeClass
	public static void startServer() {
		TrackingServer.start();
	}

	@Before
	public void resetState() throws Exception {
		TrackingServer.start();
		store = Store.get();
		store.reset();
		// The cached ConfigManager is cleared by reflection so that getInstance builds a new one;
		// otherwise devices, overlays and selections from an earlier test would carry over.
		Field f = ConfigManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		cfgMgr = ConfigManager.getInstance();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the settings of an activated account, as Settings leaves them. */
	protected void activate(String account, String phone) {
		// commit writes synchronously, so the values are stored by the time this returns and a
		// later startMap finds them.
		context().getSharedPreferences(OmniConstants.USER_PREFERENCE, Context.MODE_PRIVATE).edit()
			.putString(OmniConstants.GTRAK_ACCOUNT_ID, account)
			.putString(OmniConstants.GTRAK_PHONE_NUMBER, phone)
			.putString(OmniConstants.GTRAK_USERNAME, "tester")
			.putString(OmniConstants.GTRAK_PHONE_NAME, "Alice Phone")
			.putString(OmniConstants.GTRAK_COUNTRY_CODE, "1")
			.putBoolean(OmniConstants.GTRAK_IS_ACTIVATED, true)
			.commit();
	}

	protected OmniMap startMap() {
		// setup takes the activity through create, start and resume to visible; idle then runs the
		// work those steps posted.
		mapController = Robolectric.buildActivity(OmniMap.class).setup();
		map = mapController.get();
		idle();
		return map;
	}

	/** Starts as the seeded account's first phone and agrees to the privacy alert; the devices load. */
	protected OmniMap startAgreed() throws Exception {
		activate(ACCOUNT, PHONE);
		startMap();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cfgMgr.devices != null);
		return map;
	}

	/** Starts the activity that the given one asked for last. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails when the last started intent targets another activity; that same intent then
		// builds the new activity, so its extras reach it.
		assertEquals(type.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, i).setup().get();
		idle();
		return a;
	}

	/** Opens the device list from the map's menu and waits for its rows. */
	protected DeviceListActivity openDeviceList() throws Exception {
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_devices));
		DeviceListActivity list = next(map, DeviceListActivity.class);
		// Waits for one adapter row per loaded device, so that row lookups in the tests don't race
		// the server's answer.
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == cfgMgr.devices.size());
		return list;
	}

	/** A context menu item as a list's context menu hands it over for the row at position. */
	protected MenuItem contextItem(int itemId, final int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The target view is null and the row id equals the position.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds, for answers that come from the server. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls against a 10-second deadline: the looper is idled before each check and there is a
		// 20 ms sleep between checks so background threads can deliver, with one last check before
		// the timeout fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}
}
