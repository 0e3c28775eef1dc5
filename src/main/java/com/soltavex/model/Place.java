/*
 * A named place with a phone and an address at fixed coordinates; getTitle prints it under the
 * favourite label for its marker.
 */
package com.soltavex.model;

import android.content.Context;

import com.soltavex.android.R;

/**
 * A favourite place, or the address found last.
 */
public class Place extends OmniPoint {

	public int id;
	public String name;
	public String phone;
	public OmniAddress address;
	
	public Place(int id, String name, String street, String phone, double lat, double lng) {
		super(lat, lng);
		this.id = id;
		this.name = name;
		this.phone = phone;
		// Only the street is given here, so city, state and country stay empty and the address
		// prints as the street alone.
		this.address = new OmniAddress(street, "", "", "");
	}
	
	/**
	 * Returns the title text of this place
	 */
	public String getTitle(Context ctx) {
		return new StringBuilder(ctx.getString(R.string.option_favorite))
			.append(":\n")
			.append(name)
			.append("\n")
			.append(phone)
			.append("\n")
			.append(address)
			.toString();
	}
}
