/* Stand-in for the Google Maps add-on's MyLocationOverlay: reports the device's last known
 * location while enabled, written for this project. */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * An overlay for the user's own position. While enabled, getMyLocation reads the
 * LocationManager's last known location each time it is called.
 */
public class MyLocationOverlay extends Overlay
{
	private final Context context;
	private final MapView mapView;
	private volatile boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		this.context = context;
		this.mapView = mapView;
	}

	/**
	 * Turns location reporting on; returns false when no LocationManager is available.
	 */
	public boolean enableMyLocation()
	{
		if(locationManager() == null) return false;
		// Only a flag is set; the add-on's overlay also subscribes to location updates and draws
		// the user's position, which this stub never does.
		enabled = true;
		return true;
	}

	public void disableMyLocation()
	{
		enabled = false;
	}

	public boolean isMyLocationEnabled()
	{
		return enabled;
	}

	/**
	 * While enabled, returns the last known GPS location (else the network one) as a GeoPoint;
	 * returns null when disabled or when there is no location.
	 */
	public GeoPoint getMyLocation()
	{
		if(!enabled) return null;
		LocationManager lm = locationManager();
		if(lm == null) return null;
		Location location = lastKnown(lm, LocationManager.GPS_PROVIDER);
		if(location == null) location = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
		if(location == null) return null;
		return new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
	}

	private LocationManager locationManager()
	{
		return (context == null) ? null : (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location lastKnown(LocationManager lm, String provider)
	{
		try
		{
			return lm.getLastKnownLocation(provider);
		}
		catch(SecurityException e)
		{
			return null;
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}
}
