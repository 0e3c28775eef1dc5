/* Stand-in for the Google Maps add-on's ItemizedOverlay: an overlay of OverlayItem markers that
 * finds the tapped item, written for this project. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An overlay of items supplied by createItem and cached by populate.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	/** Tap hit radius around an item, in pixels. */
	private static final int HIT_RADIUS_PIXELS = 16;

	private final Drawable defaultMarker;
	private volatile List<Item> items = Collections.emptyList();

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Creates the item at position i; called by populate for 0..size()-1.
	 */
	protected abstract Item createItem(int i);

	/**
	 * Returns the number of items this overlay holds.
	 */
	public abstract int size();

	/**
	 * Caches the items by calling createItem for 0..size()-1. Call it whenever the items change.
	 */
	protected final void populate()
	{
		int n = size();
		List<Item> list = new ArrayList<Item>(n);
		for(int i = 0; i < n; i++)
			list.add(createItem(i));
		items = list;
	}

	/**
	 * Returns the populated item at position.
	 */
	public Item getItem(int position)
	{
		return items.get(position);
	}

	/**
	 * Does nothing in this stand-in; there is no focus handling.
	 */
	protected void setLastFocusedIndex(int lastFocusedIndex)
	{
	}

	/**
	 * Handles a tap on the populated item at index; returns false by default.
	 */
	protected boolean onTap(int index)
	{
		return false;
	}

	/**
	 * Finds the populated item nearest to p within 16 pixels at the map's zoom level and
	 * returns onTap(index) for it, or false when no item is that close.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		if(p == null) return false;
		List<Item> list = items;
		// Hits are found by a fixed 16-pixel distance from each item's point, whereas the add-on's
		// ItemizedOverlay counts a tap only when it lands inside the item's marker bounds, tested
		// through hitTest.
		double radiusE6 = HIT_RADIUS_PIXELS * MapView.degreesPerPixel(mapView.getZoomLevel()) * 1E6;
		int nearest = -1;
		double nearestDistance = 0;
		for(int i = 0; i < list.size(); i++)
		{
			Item item = list.get(i);
			GeoPoint q = (item == null) ? null : item.getPoint();
			if(q == null) continue;
			double dLat = (double)q.getLatitudeE6() - p.getLatitudeE6();
			double dLng = Math.abs((double)q.getLongitudeE6() - p.getLongitudeE6());
			if(dLng > 180E6) dLng = 360E6 - dLng;
			double distance = Math.sqrt(dLat * dLat + dLng * dLng);
			if(distance <= radiusE6 && (nearest < 0 || distance < nearestDistance))
			{
				nearest = i;
				nearestDistance = distance;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	/**
	 * Draws each item's marker (or the default marker) at its point; nothing in the shadow pass.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// The add-on's ItemizedOverlay draws the markers' shadows in the shadow pass; this stub
		// draws nothing in that pass.
		if(shadow) return;
		for(Item item : items)
		{
			if(item == null || item.getPoint() == null) continue;
			Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
			if(marker == null) continue;
			float[] xy = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(xy[0], xy[1]);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Sets the bounds so the drawable's bottom centre lies on the item's point; returns it.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon)
	{
		if(balloon == null) return null;
		int w = Math.max(0, balloon.getIntrinsicWidth());
		int h = Math.max(0, balloon.getIntrinsicHeight());
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	/**
	 * Sets the bounds so the drawable's centre lies on the item's point; returns it.
	 */
	protected static Drawable boundCenter(Drawable balloon)
	{
		if(balloon == null) return null;
		int w = Math.max(0, balloon.getIntrinsicWidth());
		int h = Math.max(0, balloon.getIntrinsicHeight());
		balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return balloon;
	}
}
