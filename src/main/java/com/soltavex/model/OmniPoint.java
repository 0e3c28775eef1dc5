/*
 * Stores a latitude and longitude in degrees and converts them to the integer microdegrees that a
 * Maps GeoPoint takes.
 */
package com.soltavex.model;

import com.google.android.maps.GeoPoint;

/**
 * A point in degrees; the base of every object that is shown on the map.
 */
public class OmniPoint {

	public double lat;
	public double lng;
	
	public OmniPoint() {
	}
	
	public OmniPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	/**
	 * Returns lat & lng as MapView's geopoint object 
	 */
	public GeoPoint getGeoPoint() {
		// Scaling by 1e6 and then casting cuts off any fraction toward zero, e.g. 12.5 degrees
		// becomes 12500000.
		return new GeoPoint((int)(this.lat*1e6), (int)(this.lng*1e6));
	}
}
