/*
 * Tests the path from a location fix to the tracking server. move feeds a fix through the shadow
 * LocationManager and the app reports it. While the stub server is stopped, reports are kept in
 * the OocDBAdapter buffer and sent once a later report gets through. Other tests check the
 * heartbeat alarm's interval, that the alarm and Logger.error both reach the log store, and the
 * buffer's own input checks and size cap.
 */
package com.soltavex.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.soltavex.AppTestCase;
import com.soltavex.stub.TrackingServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Position reports, the out-of-coverage buffer, the heartbeat and the error log. */
public class ReportsTest extends AppTestCase {

	/**
	 * The fix timestamp. Each move advances it by two minutes, so every fix is newer than the one
	 * before.
	 */
	private long time = System.currentTimeMillis();

	private void move(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		time += 120000;
		loc.setTime(time);
		// the location manager takes updates no faster than the frequency asked for
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(OmniConstants.DEFAULT_FREQUENCY + 1));
		// Stamped after the clock has been advanced, so the fix carries the current elapsed
		// realtime.
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		idle();
	}

	private boolean reported(double lat) {
		return store.reports(PHONE).stream().anyMatch(r -> r.lat() == lat);
	}

	@Test
	public void locationUpdateReachesTheServer() throws Exception {
		activate(ACCOUNT, PHONE);
		startMap();
		move(40.75, -73.99);
		assertEquals(40.75, cfgMgr.lastLoc.getLatitude(), 0);
		waitFor(() -> reported(40.75));
	}

	@Test
	public void reportsMadeWhileTheServerIsDownAreBufferedAndSentLater() throws Exception {
		activate(ACCOUNT, PHONE);
		startMap();
		// Stopped inside try/finally so the server is started again even if an assertion fails.
		TrackingServer.stop();
		try {
			move(40.71, -74.0);
			// A report that fails is kept in the buffer, a website-down notification is posted,
			// and siteStatus drops to false.
			waitFor(() -> cfgMgr.dbAdapter.getCount() == 1);
			NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(map.getString(com.soltavex.android.R.string.label_website_down),
					shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
			assertFalse(cfgMgr.siteStatus);
		} finally {
			TrackingServer.start();
		}
		move(40.72, -74.0);
		// The next successful report also sends the buffered one and empties the buffer, and
		// siteStatus becomes true again.
		waitFor(() -> reported(40.72) && reported(40.71) && cfgMgr.dbAdapter.getCount() == 0);
		assertTrue(cfgMgr.siteStatus);
	}

	@Test
	public void heartbeatAlarmFiresTheReceiverWhichLogsToTheServer() throws Exception {
		activate(ACCOUNT, PHONE);
		startMap();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The heartbeat interval is HEARTBEAT_FREQUENCY seconds times 1000 in milliseconds.
		assertEquals(OmniConstants.HEARTBEAT_FREQUENCY * 1000, alarm.getIntervalMs());
		// Sends the alarm's PendingIntent directly instead of waiting for the alarm to fire.
		alarm.operation.send();
		waitFor(() -> store.logs().stream().anyMatch(l -> l.tag().equals("RepeatingAlarmReceiver")));
	}

	@Test
	public void errorReachesTheLogServer() throws Exception {
		activate(ACCOUNT, PHONE);
		startMap();
		Logger.error("Tester", "disk full & more");
		// The '&' in the message must arrive intact, so Logger has to encode it before sending.
		waitFor(() -> store.logs().stream().anyMatch(l -> l.tag().equals("Tester") && l.msg().equals("disk full & more")));
	}

	@Test
	public void bufferTakesOnlyReportsAndStopsPastItsLimit() {
		OocDBAdapter buffer = new OocDBAdapter(context());
		// Text too short or null is refused with -1, and a report-shaped string gets a positive
		// row id.
		assertEquals(-1, buffer.insert("too short"));
		assertEquals(-1, buffer.insert(null));
		assertTrue(buffer.insert("&dev=1&lat=40.1&lng=-74.2") > 0);
		// Setting count past OOC_MAX_BUFFER_SIZE stands in for a full buffer without writing that
		// many rows. insert refuses, and getCount still returns the one real row, so it does not
		// read the count field.
		buffer.count = OocDBAdapter.OOC_MAX_BUFFER_SIZE + 1;
		assertEquals(-1, buffer.insert("&dev=1&lat=40.1&lng=-74.3"));
		assertEquals(1, buffer.getCount());
		// once cleared, the buffer takes reports again
		buffer.clearAll();
		assertTrue(buffer.insert("&dev=1&lat=40.1&lng=-74.3") > 0);
	}
}
