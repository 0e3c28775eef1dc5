package com.soltavex.utils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * markerType chooses the OmniMapMenu item set; index is the item's position in its list.
 */
public class OmniOverlayItem extends OverlayItem {

	  public double  radius;
	  public int     index;
	  public int     markerType;
	  public String  zoneType;	

	public OmniOverlayItem(int mType, int i, GeoPoint p, String t, String s) {
		super(p, t, s);
		markerType = mType;
		index = i;
	}
}
