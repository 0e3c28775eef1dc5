package com.soltavex.model;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.soltavex.android.R;

public class Zone extends OmniPoint {

	public String name;
	public String address = "";
	public String type = "";
	public double radius;
	
	/**
	 * Constructor
	 * @param name
	 * @param address
	 * @param type
	 * @param lat
	 * @param lng
	 * @param radius
	 */
	public Zone(String name, String address, String type, double lat, double lng, double radius) {
		this.name = name;
		this.address = address;
		this.type = type;
		this.lat = lat;
		this.lng = lng;
		this.radius = radius;
	}
	
	/**
	 * Returns lat & lng as MapView's geopoint object 
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint((int)(this.lat*1e6), (int)(this.lng*1e6));
	}
	
	/**
	 * Returns the title text of this zone object
	 */
	public String getTitle(Context ctx) {
		return new StringBuilder(ctx.getString(R.string.option_zone))
			.append(":\n")
			.append(name)
			.append("\n")
			.append(radius)
			.append(" meters\n")
			.append(lat)
			.append(", ")
			.append(lng)
			.append("\n")
			.append(address).toString();
	}

}
