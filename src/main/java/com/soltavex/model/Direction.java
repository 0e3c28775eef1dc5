/*
 * One route step that is placed on the map through its inherited coordinates; getTitle prints its
 * name, address and description under the direction label.
 */
package com.soltavex.model;

import android.content.Context;

import com.soltavex.android.R;

/**
 * One step of a route.
 */
public class Direction extends OmniPoint {

	public String name;
	public String address;
	public String description;
	
	/**
	 * Returns the title text of this step
	 */
	public String getTitle(Context ctx) {
		return new StringBuilder(ctx.getString(R.string.option_dirction))
			.append(":\n")
			.append(name)
			.append("\n")
			.append(address)
			.append("\n")
			.append(description)
			.toString();
	}
}
