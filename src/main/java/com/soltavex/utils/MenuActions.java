/*
 * Carries out the actions chosen from the context menus of the device, event, friend, zone,
 * address, favorite and business lists. Most perform methods first record the selected entry or a
 * map mode in the shared ConfigManager, then switch on the menu item's string resource id. Each
 * branch starts another activity, asks cfgMgr to send, call or request data, or centers the map
 * with a toast. A method returns true when a case handled the id and false otherwise, except
 * performFriendMenu, which returns true for every id. The private finish helper and showAlert's
 * listeners decide which screens close afterward.
 */
package com.soltavex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.soltavex.android.BusinessListActivity;
import com.soltavex.android.DeviceDetailsActivity;
import com.soltavex.android.DeviceHistoryActivity;
import com.soltavex.android.DeviceListActivity;
import com.soltavex.android.EventDetailsActivity;
import com.soltavex.android.EventListActivity;
import com.soltavex.android.FavoriteActivity;
import com.soltavex.android.FavoriteListActivity;
import com.soltavex.android.PlaceDetailsActivity;
import com.soltavex.android.R;
import com.soltavex.android.SearchActivity;
import com.soltavex.android.SendSMSActivity;
import com.soltavex.android.WeatherActivity;
import com.soltavex.android.ZoneListActivity;
import com.soltavex.model.ConfigManager;
import com.soltavex.model.Friend;
import com.soltavex.model.OmniAddress;
import com.soltavex.model.Place;

public class MenuActions {
	/**
	 * Tag passed to Logger.log on entry to each perform method.
	 */
	private static final String TAG = "MenuActions";
	ConfigManager cfgMgr;
	Activity ctx;
	/**
	 * Favorite index saved by the delete item and read later by the dialog's positive button, so
	 * it must not change while that dialog is open.
	 */
	int fPosition;
	int mode;

	public MenuActions(ConfigManager cfgMgr) {
		this.cfgMgr = cfgMgr;
	}

	/**
	 * Handles a device list item. mapMode and setDevice(index) run before the switch, so each
	 * branch and any activity it starts sees the state those steps leave. An id outside the cases
	 * returns false.
	 */
	public boolean performDeviceMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performDeviceMenu - index: " + index + ", itemID: " + itemID);
		cfgMgr.mapMode = OmniConstants.DEVICES_MODE;
		cfgMgr.setDevice(index);

		switch (itemID){
		case R.string.menu_display: 
			// Zooms and animates to the device, toasts its title, then closes the calling screen
			// unless mapMenuMode is set.
			centerMapAtZoom(cfgMgr.device.getGeoPoint(), cfgMgr.device.getTitle(ctx, R.string.option_device));
			// When called from the details screen, the device list recorded in cfgMgr is closed
			// too, if there is one.
			if ((ctx instanceof DeviceDetailsActivity) && cfgMgr.deviceList != null){
				cfgMgr.deviceList.finish();
			}
			finish(ctx);
			return true;

		case R.string.menu_device_list: // show the device list menu
			Intent intent = new Intent(cfgMgr.map, DeviceListActivity.class);
			ctx.startActivity(intent);
			return true;

		case R.string.menu_where_are_you: // send a "where are you" sms to the selected device
			// Sends the where-are-you message to the device id; no activity is started, and only
			// the current screen may close.
			cfgMgr.sendSMS(cfgMgr.device.id, OmniConstants.MSG_SMS_WHERE_ARE_YOU);
			finish(ctx);
			return true;
		
		case R.string.menu_hisory:
			intent = new Intent(ctx, DeviceHistoryActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_device_details:
			intent = new Intent(ctx, DeviceDetailsActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_track_device:
			// Tracking starts first, then the map centers on the device through cfgMgr.menus, and
			// the screen closes as in the display case.
			cfgMgr.startTracking();
			cfgMgr.menus.centerMapAtZoom(cfgMgr.device.getGeoPoint(), cfgMgr.device.getTitle(ctx, R.string.option_device));
			finish(ctx);
			return true;
		
		case R.string.menu_send_sms:
			intent = new Intent(ctx, SendSMSActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_call_phone:
			cfgMgr.callPhone(cfgMgr.device.id);
			return true;
	
		// Both direction items share one branch: itemID passes through to setDirValue, so from and
		// to are told apart there, and index names the device for the SELECT_DEVICE source.
		case R.string.menu_directions_from:
		case R.string.menu_directions_to:
			cfgMgr.setDirValue(SearchActivity.DIRECTION_TAB, SearchActivity.SELECT_DEVICE, itemID, index);
			intent = new Intent(ctx, SearchActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_zones:
			intent = new Intent(cfgMgr.map, ZoneListActivity.class);
			ctx.startActivity(intent);
			// Unlike the other list items, this one also closes the current screen after starting
			// the zone list, subject to mapMenuMode.
			finish(ctx);
			return true;
		
		case R.string.menu_accidents:
			// Requests accident data at the device coordinates, then closes the screen.
			cfgMgr.requestAccidents(cfgMgr.device.lat, cfgMgr.device.lng);
			finish(ctx);
			return true;
		
		case R.string.menu_weather:
			// weatherStr is filled from the device address before the request and before
			// WeatherActivity starts.
			cfgMgr.weatherStr = cfgMgr.device.address.toPString();
			cfgMgr.requestWeather(cfgMgr.device.lat, cfgMgr.device.lng);
			Intent weatherIntent = new Intent(ctx, WeatherActivity.class);
			ctx.startActivity(weatherIntent);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Handles an event item. setEvent(index) runs first, but the tracking, phone, accident and
	 * weather branches read cfgMgr.device, so they act on whatever device cfgMgr currently holds.
	 * No map mode is set here.
	 */
	public boolean performEventMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performEventMenu - index: " + index + ", itemID: " + itemID);
		cfgMgr.setEvent(index);

		switch (itemID) {
		
		case R.string.menu_display:
			centerMapAtZoom(cfgMgr.event.getGeoPoint(), cfgMgr.event.getTitle(ctx, R.string.option_event));
			finish(ctx);
			// The device list is open only when the event came through it.
			if (cfgMgr.deviceList != null) cfgMgr.deviceList.finish();
			return true;

		case R.string.menu_event_list:
			Intent intent = new Intent(cfgMgr.map, EventListActivity.class);
			ctx.startActivity(intent);
			return true;

		case R.string.menu_event_details:
			intent = new Intent(ctx, EventDetailsActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_track_device:
			cfgMgr.startTracking();
			cfgMgr.menus.centerMapAtZoom(cfgMgr.device.getGeoPoint(), cfgMgr.device.getTitle(ctx, R.string.option_device));
			finish(ctx);
			return true;
		
		case R.string.menu_send_sms:
			intent = new Intent(ctx, SendSMSActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_call_phone:
			cfgMgr.callPhone(cfgMgr.device.id);
			return true;
		
		case R.string.menu_accidents:
			// Unlike the device menu, the accident request leaves the event screen open.
			cfgMgr.requestAccidents(cfgMgr.device.lat, cfgMgr.device.lng);
			return true;
		
		case R.string.menu_weather:
			cfgMgr.weatherStr = cfgMgr.device.address.toPString();
			cfgMgr.requestWeather(cfgMgr.device.lat, cfgMgr.device.lng);
			Intent weatherIntent = new Intent(ctx, WeatherActivity.class);
			ctx.startActivity(weatherIntent);
			return true;
		
		}
		
		return false;
	}
	
	/**
	 * Applies a friend action through cfgMgr.invite with the friend's deviceID: status hide or
	 * share, or remove with a value of 0. After the switch the friend list screen is closed and
	 * true is returned for any itemID, handled or not.
	 */
	public boolean performFriendMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performFriendMenu - index: " + index + ", itemID: " + itemID);
		Friend friend = cfgMgr.friends.get(index);
		
		switch (itemID) {
		case R.string.menu_friend_status_hide:
			cfgMgr.invite(OmniConstants.FRIENDS_STATUS, friend.deviceID, OmniConstants.FRIENDS_STATUS_HIDE);
			break;
			
		case R.string.menu_friend_status_share: 
			cfgMgr.invite(OmniConstants.FRIENDS_STATUS, friend.deviceID, OmniConstants.FRIENDS_STATUS_SHARE);
			break;
			
		case R.string.menu_friend_remove:
			cfgMgr.invite(OmniConstants.FRIENDS_REMOVE, friend.deviceID, 0);
			break;
		}
		
		cfgMgr.friendList.finish();
		return true;
	}
	
	/**
	 * Handles a zone item: ZONE_MODE is set and the zone at index becomes cfgMgr.zone before the
	 * switch.
	 */
	public boolean performZoneMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performZoneMenu - index: " + index + ", itemID: " + itemID);
		cfgMgr.mapMode = OmniConstants.ZONE_MODE;
		cfgMgr.zone = cfgMgr.zones.get(index);
		
		switch (itemID){
		case R.string.menu_display: 
			centerMapAtZoom(cfgMgr.zone.getGeoPoint(), cfgMgr.zone.getTitle(ctx));
			finish(ctx);
			return true;
		
		case R.string.menu_zones: // show the zone list menu
			Intent intent = new Intent(cfgMgr.map, ZoneListActivity.class);
			ctx.startActivity(intent);
			return true;

		case R.string.menu_accidents:
			cfgMgr.requestAccidents(cfgMgr.zone.lat, cfgMgr.zone.lng);
			return true;
		
		case R.string.menu_weather:
			// The zone address goes into weatherStr as it is, where the other menus format an
			// address object with toPString.
			cfgMgr.weatherStr = cfgMgr.zone.address;
			cfgMgr.requestWeather(cfgMgr.zone.lat, cfgMgr.zone.lng);
			Intent weatherIntent = new Intent(ctx, WeatherActivity.class);
			ctx.startActivity(weatherIntent);
			return true;
		}
		return false;
	}
	
	/**
	 * Handles the current address item without selecting anything by index: the phone branch reads
	 * cfgMgr.place, accidents and weather read cfgMgr.myAddress, and index reaches only
	 * setDirValue. There is no display case, so that id returns false.
	 */
	public boolean performAddressMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performAddressMenu - index: " + index + ", itemID: " + itemID);
		cfgMgr.mapMode = OmniConstants.FAVORITE_MODE;
		
		switch (itemID){
		case R.string.menu_detail:
			cfgMgr.placeMode = OmniConstants.DETAIL_MODE;
			Intent intent = new Intent(ctx, PlaceDetailsActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_call_phone:
			// With no phone number, the item is still reported as handled and nothing happens.
			if (cfgMgr.place.phone != null){
				cfgMgr.callPhone(cfgMgr.place.phone);
			}
			return true;

		case R.string.menu_directions_from:
		case R.string.menu_directions_to:
			cfgMgr.setDirValue(SearchActivity.DIRECTION_TAB, SearchActivity.SELECT_ADDRESS, itemID, index);
			intent = new Intent(ctx, SearchActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_add: // add favorite place
			cfgMgr.placeMode = OmniConstants.INSERT_MODE;
			intent = new Intent(ctx, FavoriteActivity.class);
			ctx.startActivity(intent);
			return true;

		case R.string.menu_accidents:
			cfgMgr.requestAccidents(cfgMgr.myAddress.lat, cfgMgr.myAddress.lng);
			return true;
		
		case R.string.menu_weather:
			cfgMgr.weatherStr = cfgMgr.myAddress.address.toPString();
			cfgMgr.requestWeather(cfgMgr.myAddress.lat, cfgMgr.myAddress.lng);
			Intent weatherIntent = new Intent(ctx, WeatherActivity.class);
			ctx.startActivity(weatherIntent);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Handles a favorite item: the favorite at index becomes cfgMgr.place, so the display, phone,
	 * accident and weather branches work on it. placeMode is set to DETAIL_MODE, LIST_MODE or
	 * UPDATE_MODE before the matching screen starts.
	 */
	public boolean performFavoriteMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performFavoriteMenu - index: " + index + ", itemID: " + itemID);
		cfgMgr.mapMode = OmniConstants.FAVORITE_MODE;
		cfgMgr.place = cfgMgr.favorites.get(index);
		
		switch (itemID){
		case R.string.menu_display: 
			centerMapAtZoom(cfgMgr.place.getGeoPoint(), cfgMgr.place.getTitle(ctx));
			finish(ctx);
			return true;
		
		case R.string.menu_detail:
			cfgMgr.placeMode = OmniConstants.DETAIL_MODE;
			Intent intent = new Intent(ctx, PlaceDetailsActivity.class);
			ctx.startActivity(intent);
			return true;

		case R.string.menu_place_list: // show the favorite list menu
			cfgMgr.placeMode = OmniConstants.LIST_MODE;
			intent = new Intent(cfgMgr.map, FavoriteListActivity.class);
			ctx.startActivity(intent);
			return true;
			
		case R.string.menu_call_phone:
			if (cfgMgr.place.phone != null){
				cfgMgr.callPhone(cfgMgr.place.phone);
			}
			return true;

		case R.string.menu_directions_from:
		case R.string.menu_directions_to:
			cfgMgr.setDirValue(SearchActivity.DIRECTION_TAB, SearchActivity.SELECT_PLACE, itemID, index);
			intent = new Intent(ctx, SearchActivity.class);
			ctx.startActivity(intent);
			return true;
		
		case R.string.menu_delete:
			// The delete waits for confirmation, so the index is kept in fPosition for the dialog
			// listener that runs later.
			fPosition = index;
			// Favorite mode selects the favourite-delete branches in the showAlert listeners.
			showAlert(ctx, R.string.label_valid_warn, R.string.label_delete_confirm, R.string.label_yes, R.string.label_no, OmniConstants.FAVORITE_MODE);
			return true;
			
		case R.string.menu_edit:
			cfgMgr.placeMode = OmniConstants.UPDATE_MODE;
			intent = new Intent(ctx, FavoriteActivity.class);
			ctx.startActivity(intent);
			return true;
				
		case R.string.menu_accidents:
			cfgMgr.requestAccidents(cfgMgr.place.lat, cfgMgr.place.lng);
			return true;
		
		case R.string.menu_weather:
			cfgMgr.weatherStr = cfgMgr.place.address.toPString();
			cfgMgr.requestWeather(cfgMgr.place.lat, cfgMgr.place.lng);
			Intent weatherIntent = new Intent(ctx, WeatherActivity.class);
			ctx.startActivity(weatherIntent);
			return true;
		}
		
		return false;
	}

	/**
	 * Handles a business item: the business at index becomes cfgMgr.business and BUSINESS_MODE is
	 * set before the switch.
	 */
	public boolean performBusinessMenu(Activity ctx, int index, int itemID) {
		Logger.log(TAG, ">> performBusinessMenu - index: " + index + ", itemID: " + itemID);
		cfgMgr.business = cfgMgr.businesses.get(index);
		cfgMgr.mapMode = OmniConstants.BUSINESS_MODE;
		
		switch (itemID){
		case R.string.menu_display:
			centerMapAtZoom(cfgMgr.business.getGeoPoint(), cfgMgr.business.getTitle(ctx));
			finish(ctx);
			return true;
			
		case R.string.menu_detail:
			cfgMgr.placeMode = OmniConstants.DETAIL_MODE;
			// setBusiness2Place runs before the details screen starts, so that screen sees
			// cfgMgr.place prepared from this business.
			cfgMgr.setBusiness2Place();
			Intent intent = new Intent(ctx, PlaceDetailsActivity.class);
			ctx.startActivity(intent);
			return true;
			
		case R.string.menu_business_list: // show the business list menu
			cfgMgr.placeMode = OmniConstants.LIST_MODE;
			intent = new Intent(cfgMgr.map, BusinessListActivity.class);
			ctx.startActivity(intent);
			return true;

		case R.string.menu_call_phone:
			if (cfgMgr.business.phone != null){
				cfgMgr.callPhone(cfgMgr.business.phone);
			}
			return true;

		case R.string.menu_directions_from:
		case R.string.menu_directions_to:
			// Unlike the other lists, index 0 is passed here rather than the selected index; the
			// business fills the address field as cfgMgr.place.
			cfgMgr.setBusiness2Place();
			cfgMgr.setDirValue(SearchActivity.DIRECTION_TAB, SearchActivity.SELECT_ADDRESS, itemID, 0);
			intent = new Intent(ctx, SearchActivity.class);
			ctx.startActivity(intent);
			return true;
			
		case R.string.menu_add:
			cfgMgr.placeMode = OmniConstants.INSERT_MODE;
			// Adding a business as a favorite also goes through setBusiness2Place, then opens
			// FavoriteActivity in INSERT_MODE.
			cfgMgr.setBusiness2Place();
			intent = new Intent(ctx, FavoriteActivity.class);
			ctx.startActivity(intent);
			return true;
				
		case R.string.menu_accidents:
			cfgMgr.requestAccidents(cfgMgr.business.lat, cfgMgr.business.lng);
			return true;
		
		case R.string.menu_weather:
			cfgMgr.weatherStr = cfgMgr.business.address.toPString();
			cfgMgr.requestWeather(cfgMgr.business.lat, cfgMgr.business.lng);
			Intent weatherIntent = new Intent(ctx, WeatherActivity.class);
			ctx.startActivity(weatherIntent);
			return true;
		
		}
		
		return false;
	}
	
	/**
	 * Closes ctx only when mapMenuMode is false. With mapMenuMode set, the calling screen stays
	 * open after the action.
	 */
	private void finish(Activity ctx){
		if (!cfgMgr.mapMenuMode){
			ctx.finish();
		}
	}
	
	/**
	 * The zoom is set before animating, so the map pans to p at DEFAULT_ZOOM_LEVEL. The title is
	 * then shown as a long toast on the map activity.
	 */
	public void centerMapAtZoom(GeoPoint p, String title) {
		cfgMgr.getMapView().getController().setZoom(OmniConstants.DEFAULT_ZOOM_LEVEL);
		cfgMgr.getMapView().getController().animateTo(p);
		Toast.makeText(cfgMgr.map, title, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Looks up an address for p and uses it as the toast title. GeoPoint holds microdegrees, so a
	 * latitude of 48856613 / 1E6 gives 48.856613. When no address comes back, the map is neither
	 * moved nor zoomed.
	 */
	public void centerMapAtZoom(GeoPoint p) {
		OmniAddress oAddress = cfgMgr.getGeoAddress(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
		if (oAddress != null) {
			centerMapAtZoom(p, oAddress.toString());
		}
	}
	
	/**
	 * Shows a confirmation dialog that back cannot dismiss. mode is stored in cfgMgr.dialogMode,
	 * and both listeners read that field when clicked rather than this argument, so it must still
	 * hold this dialog's mode at that time.
	 */
	public void showAlert(final Activity ctx, int titleId, int messageId, int yes, int no, int mode) {
		this.ctx = ctx;
		cfgMgr.dialogMode = mode;
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(titleId);
		builder.setMessage(messageId)
	       	   .setCancelable(false)
	       	   .setPositiveButton(yes, new DialogInterface.OnClickListener() {
	       		   public void onClick(DialogInterface dialog, int which) {
       				switch (cfgMgr.dialogMode){
       				// Mode 0: the positive button requests the device list, then sends the last
       				// location.
       				case 0:
       					cfgMgr.requestDeviceList();
       					cfgMgr.sendLastLocation();
       					return;
       				case OmniConstants.FAVORITE_MODE:
       					// Looks up the favorite at the saved index, deletes it by place id, calls
       					// setPlaces, then closes the favorite list if one is recorded.
       					Place place = cfgMgr.favorites.get(fPosition);
       					cfgMgr.placesDbAdapter.delete(place.id);
       					cfgMgr.setPlaces();
       					if (cfgMgr.favList != null){
       						cfgMgr.favList.finish();
       					}
       					return;
       				default:
       					return;
       				}
	       		   }
	       	   })
	       	   .setNegativeButton(no, new DialogInterface.OnClickListener() {
	       		   public void onClick(DialogInterface dialog, int which) {
       				// Mode 0 and EXIT_MODE close the map activity, a favorite delete is cancelled
       				// with no change, and any other mode does nothing.
       				switch (cfgMgr.dialogMode){
       				case OmniConstants.EXIT_MODE: // exitApp's dialog: its "Yes" is the negative button
       				case 0:
       					cfgMgr.map.finish();
       					return;
       				case OmniConstants.FAVORITE_MODE:
       					dialog.cancel();
       					return;
       				default:
       					return;
       				}
	       		   }
	        });
		
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
