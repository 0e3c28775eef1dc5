/* Stand-in for the Google Maps add-on's MapView: a view holding the map's centre, zoom level,
 * layer flags and overlays, with a simple flat projection for taps, written for this project. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view. No tiles are drawn; overlays are drawn in list order and taps are handed to the
 * overlays from the last (topmost) to the first.
 */
public class MapView extends ViewGroup
{
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = MIN_ZOOM;
	private volatile boolean satellite;
	private volatile boolean traffic;
	private volatile boolean streetView;
	private ZoomControls zoomControls;

	public MapView(Context context)
	{
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapController getController()
	{
		return controller;
	}

	public GeoPoint getMapCenter()
	{
		return center;
	}

	public int getZoomLevel()
	{
		return zoomLevel;
	}

	/**
	 * Returns the live, mutable overlay list; later entries draw above and are tapped before
	 * earlier ones.
	 */
	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public void setSatellite(boolean on)
	{
		// The flag is only stored and a redraw requested; unlike the add-on, no map imagery
		// changes.
		satellite = on;
		postInvalidate();
	}

	public boolean isSatellite()
	{
		return satellite;
	}

	public void setTraffic(boolean on)
	{
		traffic = on;
		postInvalidate();
	}

	public boolean isTraffic()
	{
		return traffic;
	}

	public void setStreetView(boolean on)
	{
		streetView = on;
		postInvalidate();
	}

	public boolean isStreetView()
	{
		return streetView;
	}

	/**
	 * Returns this map's zoom controls (always the same view, not attached to the map); their
	 * zoom-in and zoom-out clicks call the controller's zoomIn and zoomOut.
	 */
	public synchronized View getZoomControls()
	{
		if(zoomControls == null)
		{
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					controller.zoomIn();
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					controller.zoomOut();
				}
			});
		}
		return zoomControls;
	}

	/**
	 * Hands a tap at p to the overlays, last in the list first, and stops at the first whose
	 * onTap returns true. Returns whether any overlay handled the tap.
	 */
	public boolean dispatchTap(GeoPoint p)
	{
		List<Overlay> snapshot = snapshotOverlays();
		for(int i = snapshot.size() - 1; i >= 0; i--)
		{
			Overlay overlay = snapshot.get(i);
			if(overlay != null && overlay.onTap(p, this)) return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the lift of a finger is read, as a tap at that pixel, so dragging never pans the
		// map; the add-on's MapView pans on drag and tells taps apart from drags.
		if(event.getActionMasked() == MotionEvent.ACTION_UP)
			dispatchTap(fromPixels(event.getX(), event.getY()));
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for(Overlay overlay : snapshotOverlays())
		{
			if(overlay != null) overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	void applyZoom(int level)
	{
		zoomLevel = level;
		postInvalidate();
	}

	void applyCenter(GeoPoint point)
	{
		center = point;
		postInvalidate();
	}

	/** Degrees covered by one pixel at a zoom level: 360 / (256 * 2^zoom). */
	static double degreesPerPixel(int zoom)
	{
		return 360.0 / (256.0 * (1L << zoom));
	}

	/** Converts a pixel of this view to a point; the centre lies at the view's middle. */
	GeoPoint fromPixels(float x, float y)
	{
		GeoPoint c = center;
		double dpp = degreesPerPixel(zoomLevel);
		// Latitude changes linearly with pixel height here, unlike the add-on's Mercator
		// projection, so points far from the equator land at other pixels than on the real map.
		double lat = c.getLatitudeE6() / 1E6 - (y - getHeight() / 2.0) * dpp;
		double lng = c.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) * dpp;
		lat = Math.max(-90.0, Math.min(90.0, lat));
		lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		return new GeoPoint((int)Math.round(lat * 1E6), (int)Math.round(lng * 1E6));
	}

	/** Converts a point to a pixel {x, y} of this view, the inverse of fromPixels. */
	float[] toPixels(GeoPoint p)
	{
		GeoPoint c = center;
		double dpp = degreesPerPixel(zoomLevel);
		double x = getWidth() / 2.0 + (p.getLongitudeE6() - c.getLongitudeE6()) / 1E6 / dpp;
		double y = getHeight() / 2.0 - (p.getLatitudeE6() - c.getLatitudeE6()) / 1E6 / dpp;
		return new float[] { (float)x, (float)y };
	}

	/** Copies the overlay list so that changes made while it is walked do not disturb the walk. */
	private List<Overlay> snapshotOverlays()
	{
		return new ArrayList<Overlay>(overlays);
	}
}
