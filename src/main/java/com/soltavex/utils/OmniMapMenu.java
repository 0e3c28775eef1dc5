/*
 * Builds a list dialog for a tapped map marker and routes the chosen entry to a handler. The
 * constructor picks a label array and an icon from the shared ConfigManager by the marker's type,
 * and sets its mapMenuMode flag. The click listener takes the clicked position into the matching
 * ID array and calls the menus handler for that type with the marker's list index. The dialog is
 * only created here, in alert; the caller has to show it.
 */
package com.soltavex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soltavex.android.R;
import com.soltavex.model.ConfigManager;

public class OmniMapMenu {

  public AlertDialog	alert;
  int	                mode;
  int                   index;
  CharSequence[] items; 
  ConfigManager cfgMgr = null;
  private final static String TAG = "OmniMapMenu";
		
  public OmniMapMenu(ConfigManager c, OmniOverlayItem item, int i) {
	// The parameter i is only logged; the stored index comes from item, not from i.
	Logger.log(TAG, ">> init - index: " + i + ", markerType: " + item.markerType);
	cfgMgr = c;
	// item.index is the item's position in its list, as OmniMap gives it.
	index = item.index;
		mode = item.markerType;	
		cfgMgr.mapMenuMode = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(cfgMgr.map);		
		builder.setTitle(item.getSnippet());		
		builder.setInverseBackgroundForced(true);				
		switch (mode) {
			case OmniConstants.ADDRESS_MODE:
			        items = cfgMgr.addressItems;
					builder.setIcon(R.drawable.address);
				break;
				
			case OmniConstants.DEVICES_MODE:
				// When the device marker is this phone, the shorter item list is shown. The click
				// handler repeats the same test, so it reads the ID array that matches the labels
				// shown.
				if (cfgMgr.phoneNumber.equals(cfgMgr.device.id)){
					items = cfgMgr.deviceShortItems;
					}
				else
					items = cfgMgr.deviceItems;
				builder.setIcon(R.drawable.device);
				break;
				
			case OmniConstants.EVENTS_MODE:
				items = cfgMgr.eventItems;
				builder.setIcon(R.drawable.event);
				break;
				
			case OmniConstants.BUSINESS_MODE:
			    items = cfgMgr.businessItems; 
			    builder.setIcon(R.drawable.business);
				break;

				
			case OmniConstants.FAVORITE_MODE:
				items = cfgMgr.placeItems;
				builder.setIcon(R.drawable.favorite);
				break;
				
			case OmniConstants.ZONE_MODE:
			   items = cfgMgr.zoneItems;
			   builder.setIcon(R.drawable.zone);
			   break;

		}
		// The clicked position indexes both the label array and its ID array, so each label array
		// and its ID array must be kept in the same order.
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	ConfigManager c = OmniMapMenu.this.cfgMgr;
		    	switch (mode) {
		    	case OmniConstants.ADDRESS_MODE:
		    		c.menus.performAddressMenu(c.map, index, c.addressItemID[item]); 
		    	    break;
						
		    	case OmniConstants.DEVICES_MODE:
		    		c.menus.performDeviceMenu(c.map, index, 
		    				                 (c.phoneNumber.equals(c.device.id)) ? c.deviceShortItemID[item] : c.deviceItemID[item]);    	
				    break;
						
				case OmniConstants.EVENTS_MODE:
					c.menus.performEventMenu(c.map, index, c.eventItemID[item]); 
					break;

				case OmniConstants.BUSINESS_MODE:
				    c.menus.performBusinessMenu(c.map, index, c.businessItemID[item]);
				    break;
					
				case OmniConstants.FAVORITE_MODE:
				    c.menus.performFavoriteMenu(c.map, index, c.placeItemID[item]);
					break;
						
				case OmniConstants.ZONE_MODE:
				    c.menus.performZoneMenu(c.map, index, c.zoneItemID[item]);
                    break;
		    	}
		    }
		});
		alert = builder.create();	
	}
}
