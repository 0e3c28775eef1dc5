/*
 * Holds one position report of a tracked device, with its motion, time, resolved address and
 * optional picture, on top of the coordinates it inherits from OmniPoint. getTitle builds the
 * multi-line text shown for it.
 */
package com.soltavex.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A tracked device with its latest report; a report of the device's history (an event) is a
 * Device too.
 */
public class Device extends OmniPoint {

	public String id;
	public String name;
	public boolean status;
	public double alt;
	public double speed;
	public double bearing;
	public double accuracy;
	public long frequency;
	public int distance;
	public String time;
	public OmniAddress address;
	public Bitmap image;
	
	public String getId() {
		return id;
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	/**
	 * Returns the title text of this device, headed by the option label given
	 */
	public String getTitle(Context ctx, int optionId) {
		// The lines run in this order: the label with a colon, then "name - id", then the time,
		// then the address text from OmniAddress.toString.
		return new StringBuilder(ctx.getString(optionId))
			.append(":\n")
			.append(name)
			.append(" - ")
			.append(id)
			.append("\n")
			.append(time)
			.append("\n")
			.append(address)
			.toString();
	}
}
