/*
 * Robolectric tests for friends: the friend list and its per-friend status commands, the invite
 * screen, and accepting or denying an invitation. The shared store stub sets up invitations,
 * friendships and pictures before the app starts, then serves the app's server calls and is
 * queried afterwards to check what the app sent. Because the list and server answers arrive
 * asynchronously, each step waits on a condition before asserting. startAs switches the phone the
 * app runs as by clearing the ConfigManager singleton and restarting, so one test can act as both
 * inviter and invitee.
 */
package com.soltavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.soltavex.AppTestCase;
import com.soltavex.model.ConfigManager;
import com.soltavex.utils.OmniConstants;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.*;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends list, invite, accept. */
public class FriendsTest extends AppTestCase {
	static final String BOB = "2125550102", VAN = "2125550103";

	/** Starts (or restarts) the app as the given phone of the seeded account and agrees. */
	private void startAs(String phone) throws Exception {
		// The running map is torn down first, before the singleton it uses is cleared.
		if (mapController != null) mapController.pause().stop().destroy();
		Field f = ConfigManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the static instance field makes getInstance below build a fresh ConfigManager
		// for the new phone.
		f.set(null, null);
		cfgMgr = ConfigManager.getInstance();
		activate(ACCOUNT, phone);
		startMap();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The device list, filled by the first server answer, shows the start has finished.
		waitFor(() -> cfgMgr.devices != null);
	}

	private void befriend(String a, String b) {
		// A friendship exists once b accepts a's invitation; a's message is empty.
		store.invite(a, b, "");
		store.accept(b, a);
	}

	private FriendListActivity openFriends(int rows) throws Exception {
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_friends));
		FriendListActivity fl = next(map, FriendListActivity.class);
		// The adapter appears and fills after a server answer, so the list is ready only when it
		// holds the expected number of rows.
		waitFor(() -> fl.getListAdapter() != null && fl.getListAdapter().getCount() == rows);
		return fl;
	}

	private String line(FriendListActivity fl, int pos, int id) {
		View row = fl.getListAdapter().getView(pos, null, fl.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private InviteActivity openInvite() {
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_invite));
		return next(map, InviteActivity.class);
	}

	private void send(InviteActivity inv, String phone, String msg) {
		// A null phone keeps what the field already holds, such as a number filled from the
		// contact pick.
		if (phone != null) ((EditText) inv.findViewById(R.id.txtInvitePhone)).setText(phone);
		((EditText) inv.findViewById(R.id.txtInviteMessage)).setText(msg);
		inv.findViewById(R.id.btnSendInvite).performClick();
	}

	@Test
	public void friendsListShowsRowsAndHideShareRemoveChangeThem() throws Exception {
		befriend(PHONE, BOB);
		befriend(VAN, PHONE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Any valid PNG serves; a 4x4 bitmap is just the smallest convenient one.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		store.putImage(BOB, png.toByteArray(), "image/png");
		startAgreed();
		FriendListActivity fl = openFriends(2);
		assertEquals("Bob Phone - " + BOB, line(fl, 0, R.id.row_line_1));
		// a friend's picture on the server shows in its row
		waitFor(() -> cfgMgr.friends.get(0).image != null);
		ImageView icon = (ImageView) fl.getListAdapter().getView(0, null, fl.getListView()).findViewById(R.id.icon_status);
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		// Help in the list's menu opens Help on the devices topic; the list stays open
		shadowOf(fl).clickMenuItem(R.string.label_object_menu_help);
		assertFalse(fl.isFinishing());
		assertEquals(R.id.helpTab2, next(map, HelpActivity.class).getTabHost().getCurrentView().getId());
		// The second line shows today's date as LocalDate.toString gives it, in ISO form.
		assertEquals(java.time.LocalDate.now().toString(), line(fl, 0, R.id.row_line_2));
		assertEquals(fl.getString(R.string.lbl_sharing), line(fl, 0, R.id.row_line_3));

		assertTrue(fl.onContextItemSelected(contextItem(R.string.menu_friend_status_hide, 0)));
		// Each status command closes the list, so the list is reopened to see the new status.
		assertTrue(fl.isFinishing());
		// After hide the store holds status 2 for this pair; after share it holds 1.
		waitFor(() -> Integer.valueOf(2).equals(store.friendStatus(PHONE, BOB)));
		fl = openFriends(2);
		assertEquals(fl.getString(R.string.lbl_hidden), line(fl, 0, R.id.row_line_3));

		fl.onContextItemSelected(contextItem(R.string.menu_friend_status_share, 0));
		waitFor(() -> Integer.valueOf(1).equals(store.friendStatus(PHONE, BOB)));
		fl = openFriends(2);
		assertEquals(fl.getString(R.string.lbl_sharing), line(fl, 0, R.id.row_line_3));

		fl.onContextItemSelected(contextItem(R.string.menu_friend_remove, 0));
		// Removing drops the pair from the store, which then answers null.
		waitFor(() -> store.friendStatus(PHONE, BOB) == null);
		fl = openFriends(1);
		assertEquals("Delivery Van - " + VAN, line(fl, 0, R.id.row_line_1));
		// The remaining friend's own status toward this phone is untouched by the removal.
		assertEquals(Integer.valueOf(1), store.friendStatus(VAN, PHONE));
	}

	/** Answers the contact pick with one phone number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Any query, whatever its URI, answers with one row holding a formatted phone number
			// in the single projected column.
			return new MatrixCursor(p) {{ addRow(new Object[] { "(212) 555-0102" }); }};
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void inviteSendsThePickedPhoneAndRefusesAnEmptyOne() throws Exception {
		startAgreed();
		InviteActivity inv = openInvite();
		send(inv, "  ", "hi");
		// Blank spaces count as an empty phone: a toast says the input is invalid and the screen
		// stays open.
		assertEquals(inv.getString(R.string.label_invalid_input), ShadowToast.getTextOfLatestToast());
		assertFalse(inv.isFinishing());

		// Registering the provider under the contacts authority makes the picked contact URI
		// resolve to the row above.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		inv.findViewById(R.id.btnBrowse).performClick();
		Intent pick = shadowOf(inv).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The contact's formatted number is picked as the invite phone; the invitation below goes
		// to BOB, so only its digits are kept.
		shadowOf(inv).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
		send(inv, null, "Share & see");
		assertTrue(inv.isFinishing());
		waitFor(() -> store.invitations().size() == 1);
		// The invitation records sender, receiver, message and today's date, and equals by those
		// fields.
		assertEquals(new com.soltavex.stub.Store.Invitation(PHONE, BOB, "Share & see", java.time.LocalDate.now().toString()),
				store.invitations().get(0));
	}

	@Test
	public void invitedPhoneAcceptsAnInvitationTypedInInvite() throws Exception {
		startAs(BOB);
		// Acting as BOB, an invitation to the seeded phone is typed in and sent.
		send(openInvite(), PHONE, "");
		waitFor(() -> store.invitations().size() == 1);

		startAs(PHONE);
		assertTrue(shadowOf(map).clickMenuItem(R.string.menu_friends));
		next(map, FriendListActivity.class);
		// Opening friends with an invitation waiting makes the app start the accept screen once
		// the answer arrives.
		waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		AcceptActivity acc = next(map, AcceptActivity.class);
		assertTrue(((TextView) acc.findViewById(R.id.lblAcceptInvite)).getText().toString()
				.startsWith("Bob Phone (" + BOB + ") " + acc.getString(R.string.lbl_accept_message)));
		acc.findViewById(R.id.btnAcceptInvite).performClick();
		assertTrue(acc.isFinishing());
		waitFor(() -> store.friendStatus(PHONE, BOB) != null);
		// Accepting creates the friendship in both directions and consumes the invitation.
		assertEquals(Integer.valueOf(1), store.friendStatus(BOB, PHONE));
		assertTrue(store.invitations().isEmpty());
		FriendListActivity fl = openFriends(1);
		assertEquals("Bob Phone - " + BOB, line(fl, 0, R.id.row_line_1));
		// With the invitation gone, opening friends no longer starts the accept screen.
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void denyDropsTheInvitationWithoutMakingFriends() throws Exception {
		store.invite(VAN, PHONE, "");
		startAgreed();
		openFriends(0);
		next(map, AcceptActivity.class).findViewById(R.id.btnDenyInvite).performClick();
		// Deny removes the invitation and creates no friendship, and opening friends afterwards
		// starts nothing.
		waitFor(() -> store.invitations().isEmpty());
		assertNull(store.friendStatus(PHONE, VAN));
		openFriends(0);
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	/** The context menu items that onCreateContextMenu adds for the friend at position. */
	private List<Integer> menuItems(FriendListActivity fl, int position) {
		List<Integer> ids = new ArrayList<>();
		// The proxy records only add calls, keeping a[1], the item id of the four-argument
		// add(groupId, itemId, order, title); any other method returns null.
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (p, m, a) -> {
					if (!m.getName().equals("add")) return null;
					ids.add((Integer) a[1]);
					return new RoboMenuItem((Integer) a[1]);
				});
		// The menu info carries the list position as both position and id.
		fl.onCreateContextMenu(menu, fl.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		return ids;
	}

	@Test
	public void sharingAndHiddenFriendsShowTheirStatusAndOfferTheOtherOne() throws Exception {
		befriend(PHONE, BOB);
		befriend(PHONE, VAN);
		// The second friend is hidden, so row 1 shows hidden while row 0 shows sharing.
		store.setFriendStatus(PHONE, VAN, OmniConstants.FRIENDS_STATUS_HIDE);
		startAgreed();
		FriendListActivity fl = openFriends(2);
		assertEquals(fl.getString(R.string.lbl_sharing), line(fl, 0, R.id.row_line_3));
		assertEquals(fl.getString(R.string.lbl_hidden), line(fl, 1, R.id.row_line_3));
		// Each friend is offered the status it does not have, followed by remove.
		assertEquals(List.of(R.string.menu_friend_status_hide, R.string.menu_friend_remove), menuItems(fl, 0));
		assertEquals(List.of(R.string.menu_friend_status_share, R.string.menu_friend_remove), menuItems(fl, 1));
	}
}
