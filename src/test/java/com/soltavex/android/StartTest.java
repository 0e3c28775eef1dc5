package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.soltavex.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestCase {

	@Test
	public void activatedStartShowsPrivacyAlertAndAgreeLoadsDevices() throws Exception {
		activate(ACCOUNT, PHONE);
		startMap();
		assertNotNull(map.findViewById(R.id.map));
		assertEquals(View.INVISIBLE, map.findViewById(R.id.map_search_panel).getVisibility());
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cfgMgr.devices != null && cfgMgr.devices.size() == 3);
		assertEquals(3, cfgMgr.deviceOL.size());
	}
}
