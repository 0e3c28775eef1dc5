/* Stand-in for the Google Maps add-on's OverlayItem: one marker's point, title, snippet and
 * optional drawable, written for this project. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A single marker shown by an ItemizedOverlay.
 */
public class OverlayItem
{
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint()
	{
		return mPoint;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

	/**
	 * Sets this item's own marker; null means the overlay's default marker is used.
	 */
	public void setMarker(Drawable marker)
	{
		mMarker = marker;
	}

	/**
	 * Returns this item's own marker (the same for every state), or null when none was set.
	 */
	public Drawable getMarker(int stateBitset)
	{
		return mMarker;
	}
}
