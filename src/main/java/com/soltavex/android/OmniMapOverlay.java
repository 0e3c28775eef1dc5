/*
 * Keeps the shared map state in step with the MapView and turns plain taps into addresses. Both
 * draw and onTap copy the centre and zoom into ConfigManager and refresh the title. A tap
 * reverse-geocodes the point through the server and falls back to "lat,lng" text. The result fills
 * a directions field or becomes cfgMgr.myAddress, which then switches the map to address mode and
 * signals finalHandler.
 */
package com.soltavex.android;

import android.graphics.Canvas;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.soltavex.model.ConfigManager;
import com.soltavex.model.OmniAddress;
import com.soltavex.model.Place;
import com.soltavex.utils.OmniConstants;

/**
 * Map taps that hit no marker: in drop pin mode the tapped point becomes the address marker, in
 * directions mode it fills the from field, then the to field. It also keeps cfgMgr.center,
 * zoomLevel and the map title current.
 */
public class OmniMapOverlay extends Overlay {
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		keepView(mapView);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		keepView(mapView);
		// In any other mode the tap returns false, so the tap is not consumed here.
		if (cfgMgr.mapMode != OmniConstants.DROP_PIN_MODE && cfgMgr.mapMode != OmniConstants.GET_DIRECTIONS_MODE)
			return false;
		
		// GeoPoint stores microdegrees, so a latitude of 45500000 becomes 45.5.
		double lat = p.getLatitudeE6() / 1E6;
		double lng = p.getLongitudeE6() / 1E6;
		OmniAddress address = cfgMgr.getGeoAddress(lat, lng);
		String text = (address != null) ? address.toString() : lat + "," + lng;
		
		if (cfgMgr.mapMode == OmniConstants.GET_DIRECTIONS_MODE) {
			// The from field is filled first; once it holds any text, each later tap overwrites
			// the to field instead.
			if (cfgMgr.map.fromAddressTxt.getText().length() == 0)
				cfgMgr.map.fromAddressTxt.setText(text);
			else
				cfgMgr.map.toAddressTxt.setText(text);
			return true;
		}
		
		// The new Place has index 0 and empty street and phone; when geocoding succeeded its
		// address is replaced with the one found, before setAddress2Place copies it into
		// cfgMgr.place.
		cfgMgr.myAddress = new Place(0, text, "", "", lat, lng);
		if (address != null) cfgMgr.myAddress.address = address;
		cfgMgr.setAddress2Place();
		cfgMgr.addressOL.clear();
		// The mode is set before the message is sent, so the handler already sees address mode
		// when it runs.
		cfgMgr.mapMode = OmniConstants.ADDRESS_MODE;
		cfgMgr.map.finalHandler.sendMessage(cfgMgr.map.finalHandler.obtainMessage());
		return true;
	}

	private void keepView(MapView mapView) {
		cfgMgr.center = mapView.getMapCenter();
		cfgMgr.zoomLevel = mapView.getZoomLevel();
		cfgMgr.map.setMapTitle();
	}
}
