package com.soltavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soltavex.android.OmniMap;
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
import org.robolectric.android.controller.ActivityController;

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
		mapController = Robolectric.buildActivity(OmniMap.class).setup();
		map = mapController.get();
		idle();
		return map;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds, for answers that come from the server. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}
}
