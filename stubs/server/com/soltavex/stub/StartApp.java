/*
 * Stand-in for a phone's launcher: starts the tracking server stand-in, launches OmniMap in
 * Robolectric with the launcher's intent and prints what the screen shows. Run it with
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Daccount=ID -Dphone=NUMBER]
 * With -Daccount and -Dphone the app starts as that activated account, else as a new install.
 */
package com.soltavex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltavex.android.OmniMap;
import com.soltavex.utils.OmniConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TrackingServer.start();
		String account = System.getProperty("account");
		if (account != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences(OmniConstants.USER_PREFERENCE, Context.MODE_PRIVATE).edit()
				.putString(OmniConstants.GTRAK_ACCOUNT_ID, account)
				.putString(OmniConstants.GTRAK_PHONE_NUMBER, System.getProperty("phone", ""))
				.putBoolean(OmniConstants.GTRAK_IS_ACTIVATED, true)
				.commit();
		}
		// The intent carries no flags, whereas a home-screen launcher starting an app adds
		// FLAG_ACTIVITY_NEW_TASK.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		OmniMap map = Robolectric.buildActivity(OmniMap.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(map);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage());
		}
		// Robolectric records activities the app starts without launching them, so only the first
		// one is built here, and any activity that one starts is not followed.
		Intent next = shadowOf(map).getNextStartedActivity();
		if (next != null) {
			System.out.println("Opened next: " + next.getComponent().getShortClassName());
			print(Robolectric.buildActivity(activityClass(next), next).setup().get());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity a) {
		System.out.println("Screen: " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		print(a.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (id.length() > 0 || text.length() > 3) System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
