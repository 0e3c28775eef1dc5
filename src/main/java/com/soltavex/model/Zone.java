/*
 * A named circular area: a point from OmniPoint plus a radius in meters, with address and type
 * text, which getTitle renders as a multi-line label under a localized heading.
 */
package com.soltavex.model;

import android.content.Context;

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
	 * Returns the title text of this zone object
	 */
	public String getTitle(Context ctx) {
		// The radius is appended as a double, so 150 prints as "150.0 meters", and the address
		// ends the label with no trailing newline.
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
