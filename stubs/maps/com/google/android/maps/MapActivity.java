/* Stand-in for the Google Maps add-on's MapActivity: a plain Activity base for screens that
 * hold a MapView, written for this project. */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens showing a MapView.
 */
public abstract class MapActivity extends Activity
{
	/**
	 * Tells whether the activity currently shows route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
