/*
 * Computes, in the constructor, the smallest box in E6 microdegree integers (GeoPoint's unit) that
 * holds a list of points, then exposes its center as a GeoPoint and its height and width as spans.
 */
package com.soltavex.utils;

import com.google.android.maps.GeoPoint;
import com.soltavex.model.OmniPoint;

import java.util.List;

/**
 * Calculate bounding box of a list of OmniPoint
 *
 */
public class MapBounds {
	private static final String TAG = "MapBounds";
	
	/**
	 * Start values lie beyond ±90 and ±180 degrees, so the first point always replaces them.
	 */
	private int minLatitude = 91000000;
	private int maxLatitude = -91000000;
	private int minLongitude = 181000000;
	private int maxLongitude = -181000000;
	
	// Coordinates of the current point, in E6 units
	int latitude;
	int longitude;
	
	// Result
	public GeoPoint center;
	public int spanLat;
	public int spanLng;
	
	/**
	 * Constructor: Find bounding box of list of OmniPoint
	 * @param pointList
	 */
	public MapBounds( List<? extends OmniPoint> pointList ) {
		// If there is only one point in list,
		// expand a small area around it.
		if ( pointList.size() == 1 ) {
			OmniPoint p = pointList.get( 0 );
			minLatitude = (int)( p.lat * 1E06 ) - 999;
			minLongitude = (int)( p.lng * 1E06 ) - 999;
			maxLatitude = (int)( p.lat * 1E06 ) + 999;
			maxLongitude = (int)( p.lng * 1E06 ) + 999;
		}
		
		// Update MapBounds 
		for( OmniPoint p : pointList ) {
			
			// The cast truncates toward zero, so 1.0000005 becomes 1000000.
			latitude = (int)( p.lat * 1E06 );
			longitude = (int)( p.lng * 1E06 );
			
			Logger.log( TAG, ">> MapBounds - (lat,lng): " +
					latitude + ", " + longitude + ")" );
			
			minLatitude = minLatitude >= latitude ? latitude : minLatitude; 
			maxLatitude = maxLatitude <= latitude ? latitude : maxLatitude; 
			minLongitude = minLongitude >= longitude ? longitude: minLongitude; 
			maxLongitude = maxLongitude <= longitude ? longitude: maxLongitude;
		}
		
		// Calculate center position
		this.center = new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2);
		spanLat = maxLatitude - minLatitude;
		spanLng = maxLongitude - minLongitude;
		
		Logger.log( TAG, ">> MapBounds - Min(lat,lng): " +
				minLatitude + ", " + minLongitude + ")" );
		Logger.log( TAG, ">> MapBounds - Max(lat,lng): " +
				maxLatitude + ", " + maxLongitude + ")" );
		Logger.log( TAG, ">> MapBounds - Center: " +
				center.getLatitudeE6() +
				", " + center.getLongitudeE6() + ")" );
	}	
}
