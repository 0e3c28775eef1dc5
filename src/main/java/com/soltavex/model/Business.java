/*
 * A found place with name, phone, category and address. getTitle joins a localized label, the
 * name, the phone and the address text into four lines separated by newlines.
 */
package com.soltavex.model;

import android.content.Context;

import com.soltavex.android.R;

/**
 * A business, or an incident, found near a point.
 */
public class Business extends OmniPoint {

	public String name;
	public String phone;
	public String category;
	public OmniAddress address;
	
	/**
	 * Returns the title text of this business
	 */
	public String getTitle(Context ctx) {
		return new StringBuilder(ctx.getString(R.string.option_placemark))
			.append(":\n")
			.append(name)
			.append("\n")
			.append(phone)
			.append("\n")
			.append(address)
			.toString();
	}
}
