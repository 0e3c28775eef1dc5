/*
 * Keeps the map markers of one kind in a list and hands them to the Maps ItemizedOverlay, which
 * reads them back through size and createItem. populate follows every change to the list so that
 * the overlay reads it again. A tap first updates the selection in ConfigManager and then opens an
 * OmniCallout for the tapped item.
 */
package com.soltavex.utils;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.soltavex.model.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers of one kind (addresses, businesses, places, devices, incidents, events or zones).
 * A tap on a marker selects its object and opens OmniCallout for it.
 */
public class OmniItemizedOverlay extends ItemizedOverlay<OmniOverlayItem> {
	private static final String TAG = "OmniItemizedOverlay";
	
	private final List<OmniOverlayItem> items = new ArrayList<OmniOverlayItem>();
	private final ConfigManager cfgMgr;
	
	public OmniItemizedOverlay(ConfigManager cfgMgr, Drawable defaultMarker) {
		// boundCenterBottom anchors the bottom centre of the marker image on the point; per-item
		// markers get the same anchoring.
		super(boundCenterBottom(defaultMarker));
		this.cfgMgr = cfgMgr;
		// populate runs on the empty list too, so the overlay is consistent before any item is
		// added.
		populate();
	}
	
	public void addOverlayItem(OmniOverlayItem item) {
		items.add(item);
		populate();
	}
	
	public void addOverlayItem(Drawable marker, OmniOverlayItem item) {
		item.setMarker(boundCenterBottom(marker));
		addOverlayItem(item);
	}
	
	public void clear() {
		items.clear();
		populate();
	}
	
	@Override
	protected OmniOverlayItem createItem(int i) {
		return items.get(i);
	}
	
	@Override
	public int size() {
		return items.size();
	}
	
	@Override
	protected boolean onTap(int i) {
		OmniOverlayItem item = items.get(i);
		Logger.log(TAG, "> onTap - " + item.getTitle());
		// OmniMapMenu reads the selected device and place before it runs an item, so the tapped
		// one is selected here; item.index is its position in the list.
		if (item.markerType == OmniConstants.DEVICES_MODE) {
			cfgMgr.setDevice(item.index);
		} else if (item.markerType == OmniConstants.ADDRESS_MODE) {
			cfgMgr.setAddress2Place();
		}
		new OmniCallout(cfgMgr, item, i).show();
		// Returning true consumes the tap, so the map does not handle it any further.
		return true;
	}
}
