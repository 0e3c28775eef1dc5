/*
 * A friend's device with its display name, date, pending flag and picture, plus this phone's
 * sharing status towards it.
 */
package com.soltavex.model;

import android.graphics.Bitmap;

/**
 * A friend of this phone; myStatus is this phone's sharing status towards it (1 sharing, 2 hidden).
 */
public class Friend {

	public String deviceID;
	public String name;
	public String date;
	public int myStatus;
	public boolean pending;
	public Bitmap image;
}
