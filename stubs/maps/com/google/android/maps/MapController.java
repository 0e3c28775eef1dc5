/* Stand-in for the Google Maps add-on's MapController: moves and zooms its MapView, written for
 * this project. */
package com.google.android.maps;

/**
 * Changes the centre and zoom level of one MapView. Changes take effect at once.
 */
public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	/**
	 * Sets the zoom level, clamped to 1..21, and returns the level now in use.
	 */
	public int setZoom(int zoomLevel)
	{
		int level = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.applyZoom(level);
		return level;
	}

	/**
	 * Zooms in one level; returns false when already at the closest level.
	 */
	public boolean zoomIn()
	{
		int before = mapView.getZoomLevel();
		return setZoom(before + 1) != before;
	}

	/**
	 * Zooms out one level; returns false when already at the farthest level.
	 */
	public boolean zoomOut()
	{
		int before = mapView.getZoomLevel();
		return setZoom(before - 1) != before;
	}

	/**
	 * Centres the map on point at once (there is no animation in this stand-in).
	 */
	public void animateTo(GeoPoint point)
	{
		setCenter(point);
	}

	/**
	 * Centres the map on point; a null point throws NullPointerException.
	 */
	public void setCenter(GeoPoint point)
	{
		if(point == null) throw new NullPointerException("point");
		mapView.applyCenter(point);
	}

	/**
	 * Picks the closest zoom level whose 256-pixel tile still spans the larger of the two spans
	 * (in microdegrees); the centre does not move.
	 */
	public void zoomToSpan(int latSpanE6, int lngSpanE6)
	{
		// The view's pixel size and aspect ratio are ignored and a 256-pixel span is assumed,
		// whereas the add-on fits the span to the MapView's own shape.
		double span = Math.max(Math.abs((long)latSpanE6), Math.abs((long)lngSpanE6)) / 1E6;
		int level = MapView.MIN_ZOOM;
		for(int z = MapView.MAX_ZOOM; z >= MapView.MIN_ZOOM; z--)
		{
			if(span <= 360.0 / (1 << z))
			{
				level = z;
				break;
			}
		}
		setZoom(level);
	}
}
