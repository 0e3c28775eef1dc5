/* Stand-in for the Google Maps add-on's Overlay: a layer drawn over a MapView that may take
 * taps, written for this project. */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer on a MapView. The base class draws nothing and handles no taps.
 */
public abstract class Overlay
{
	/**
	 * Handles a tap at point p; returns true when the tap was consumed.
	 */
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}

	/**
	 * Draws the layer; the base class draws nothing.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}
}
