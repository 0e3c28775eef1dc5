/*
 * Runs the main map screen: onCreate registers the map view with the shared ConfigManager
 * singleton, stacks the marker overlays, wires the toolbar buttons and the search and directions
 * panels, and creates two Handlers. A message sent to handler runs update, which adds one marker
 * for the single record cfgMgr holds for the current mapMode. A message sent to finalHandler runs
 * finalUpdate, which fits the view around that mode's whole list, tells any open list screen to
 * refresh and then resets the mode to clear. reDrawMarkers rebuilds every overlay from cfgMgr's
 * cached lists when the app has already started, and menu items, letter keys and toolbar buttons
 * switch map views, change mapMode or open other screens.
 */
package com.soltavex.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.soltavex.model.Business;
import com.soltavex.model.ConfigManager;
import com.soltavex.model.Device;
import com.soltavex.model.Place;
import com.soltavex.model.Zone;
import com.soltavex.utils.Logger;
import com.soltavex.utils.MapBounds;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniOverlayItem;
import com.soltavex.utils.OmniUtils;

import java.util.List;

/**
 * This activity displays the main Google map.
 */
public class OmniMap extends MapActivity
{
	/**
	 * Tag passed to Logger, so every log line from this screen can be told apart from other
	 * classes.
	 */
	private static final String TAG = "OmniMap";
	
	/**
	 * Starting zoom applied in onCreate before any saved state is used; reDrawMarkers later
	 * replaces it with cfgMgr.zoomLevel.
	 */
	private static final int INITIAL_ZOOM = 12;
	/**
	 * Fixed notification id, so a new site status notice replaces the previous one and onDestroy
	 * can cancel it by the same id.
	 */
	private static final int NOTIFICATION_ID = 1337;
	
	/**
	 * Shared singleton that holds the map view, the marker overlays, the cached lists, the
	 * selected records and the current map mode; nearly all state this screen reads or writes
	 * lives there rather than in fields of this class.
	 */
	private ConfigManager cfgMgr = ConfigManager.getInstance();
	/**
	 * The map view's own overlay list, so anything added to it is drawn; overlays later in the
	 * list draw above earlier ones.
	 */
	protected List<Overlay> overlays = null;
	/**
	 * Controller of the map view, taken in onCreate; every zoom, center and span change in this
	 * class goes through it.
	 */
	protected MapController mapController = null;
	/**
	 * My-location overlay created in addMyLocation; it stays null until then, and the my-location
	 * button, menu item and L key read their fix from it.
	 */
	private MyLocationOverlay me = null;
	
    /**
     * Search panel text field; the search button encodes its text and passes it to
     * cfgMgr.addressSearch in address mode.
     */
    public EditText addressTxt;
    private LinearLayout searchPanel;
    /**
     * From and to fields of the directions panel; getDirections encodes both into the directions
     * URL and the switch button swaps their texts.
     */
    public EditText fromAddressTxt;
    public EditText toAddressTxt;
    private LinearLayout directionPanel;
	
    AlertDialog alert;
    /**
     * Scratch drawable reused for the icon of whichever item is being added; its value carries no
     * meaning between calls.
     */
    Drawable marker;
    /**
     * Taken from the system service in onCreate; showNotification posts through it and onDestroy
     * cancels the notice.
     */
    private NotificationManager notificationMgr;
    
	/**
	 * Public so other screens can post to it; created on the main thread in onCreate, so each
	 * message runs update there.
	 */
	public Handler handler;
	/**
	 * Public like handler; each message runs finalUpdate on the main thread to frame the whole
	 * list for the current mode.
	 */
	public Handler finalHandler;
    
	@Override
    public void onCreate(Bundle icicle) 
	{
        super.onCreate(icicle);
        setContentView(R.layout.map);
        Logger.log(TAG, "> onCreate");
                    
        notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The context, location service and map view must be registered on cfgMgr before anything
        // below calls cfgMgr.getMapView(), which every later step in onCreate depends on.
        cfgMgr.setContext(this);
        cfgMgr.startLocationService(this);
        cfgMgr.setMapView(this, (MapView)findViewById(R.id.map));
        
        mapController = cfgMgr.getMapView().getController();
        mapController.setZoom(INITIAL_ZOOM);
        
		// The map view's built-in zoom controls are moved into the zoom placeholder view of the
		// layout.
		View zoomView = cfgMgr.getMapView().getZoomControls();
	
	    ViewGroup zoom = (ViewGroup)findViewById(R.id.zoom);
	    zoom.addView(zoomView);
	    
	    // Buttons are wired before overlays are added; addMapButtons also looks up the search and
	    // directions panels that the toggling handlers use.
	    addMapButtons();
	    
	    // Overlays go in a fixed order: address, business, place, device, incident, event, zone,
	    // an OmniMapOverlay, then the my-location overlay last from addMyLocation, so later ones
	    // draw on top of earlier ones.
	    overlays = cfgMgr.getMapView().getOverlays();
		overlays.add(cfgMgr.addressOL);
		overlays.add(cfgMgr.businessOL);
		overlays.add(cfgMgr.placeOL);
		overlays.add(cfgMgr.deviceOL);
		overlays.add(cfgMgr.incidentOL);
		overlays.add(cfgMgr.eventOL);
		overlays.add(cfgMgr.zoneOL);
		overlays.add(new OmniMapOverlay());
		addMyLocation();
		
		setTitle(getString(R.string.form_map_title));

		// Only with a last known fix is the map centered there, captioned with the my-location
		// label and the reverse-geocoded address; E6 values divided by 1E6 give degrees, e.g.
		// 45500000 becomes 45.5.
		if(cfgMgr.getLastLocationGeoPoint() != null)
		{
			GeoPoint p = cfgMgr.getLastLocationGeoPoint();
			cfgMgr.menus.centerMapAtZoom(p, getString(R.string.menu_my_location) + ":\n" +
					cfgMgr.getGeoAddress(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6));
		}
		
	    // The Handler is built on the main thread, so update always touches the overlays from the
	    // UI thread even when the sender is a background task.
	    handler = new Handler() 
    	{
	        @Override 
	        public void handleMessage(Message msg)
	        {
	        	update();
	        }
	    };
	    
	    finalHandler = new Handler() 
    	{
	        @Override 
	        public void handleMessage(Message msg)
	        {
	        	finalUpdate();
	        }
	    };
	    
		// An activated account with a non-empty account id is required; otherwise activation error
		// handling runs and no cached markers are drawn.
		if(cfgMgr.isActivated && cfgMgr.accountID != null && cfgMgr.accountID.length() != 0)
		{
			// While isAppStarted is false the privacy policy alert is shown and the flag is set,
			// so a later recreation of this activity skips the alert and redraws the cached
			// markers instead.
			if(!cfgMgr.isAppStarted)
			{
				if(cfgMgr.isActivated)
					cfgMgr.menus.showAlert(cfgMgr.map, R.string.privacy_policy_title, 
						R.string.privacy_policy_message, R.string.button_agree, R.string.button_disagree, 0);
				
				cfgMgr.isAppStarted = true;				
			}
			else
				reDrawMarkers();
		}
		else
			cfgMgr.handleActivationError();
	}
	
	/**
	 * Puts the map center in degrees and the zoom level in the title, e.g. center E6 values
	 * 45500000 and -73600000 at zoom 12 give "[45.5, -73.6 /12]" after the app name.
	 */
	public void setMapTitle()
	{
		setTitle("gOmniTraker      [" 
    			+ cfgMgr.getMapView().getMapCenter().getLatitudeE6() / 1E6 + ", "
    			+ cfgMgr.getMapView().getMapCenter().getLongitudeE6() / 1E6 + " /" 
    			+ cfgMgr.getMapView().getZoomLevel() + "]");
	}
	
	/**
	 * Wires each toolbar ImageView and the two panels; most button handlers first show their own
	 * label through displayAlert as a hint and then act, and both panels start hidden.
	 */
	private void addMapButtons()
    {
		ImageView helpButton = (ImageView)findViewById(R.id.map_btn_help);
	    helpButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view)
	    	{ 
	    		// The hint shows before the help screen opens, since both steps run in the same
	    		// click.
	    		cfgMgr.displayAlert(R.string.map_btn_help);
	    		Intent i = new Intent(OmniMap.this, HelpActivity.class);
	    		startActivity(i);
	    	}
	    });
	    
		ImageView settingButton = (ImageView)findViewById(R.id.map_btn_setting);
	    settingButton.setOnClickListener(new View.OnClickListener() 
        {
	    	public void onClick(View view) 
	    	{
	    		// The settings button routes through the same activation error handling that
	    		// onCreate uses for an unactivated account.
	    		cfgMgr.displayAlert(R.string.map_btn_settings);
	    		cfgMgr.handleActivationError();
	    	}
	    });
		
		ImageView fullSearchButton = (ImageView)findViewById(R.id.map_btn_full_search);
		fullSearchButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		cfgMgr.displayAlert(R.string.map_btn_full_search);
	    		Intent i = new Intent(OmniMap.this, SearchActivity.class);
	    		startActivity(i);
	    	}
	    });
		
		ImageView pinButton = (ImageView)findViewById(R.id.map_btn_pin);
		pinButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		if(cfgMgr.mapMode != OmniConstants.DROP_PIN_MODE) 
	    			cfgMgr.displayAlert(R.string.map_btn_pin);
			
	    		// The button toggles between drop pin mode and clear mode; the hint shows only when
	    		// entering pin mode.
	    		cfgMgr.mapMode = (cfgMgr.mapMode != OmniConstants.DROP_PIN_MODE) ? OmniConstants.DROP_PIN_MODE : OmniConstants.CLEAR_MODE;
	    	}
	    });
	    
		ImageView searchButton = (ImageView)findViewById(R.id.map_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		// The hint shows only when opening the panel, and the directions panel is hidden
	    		// first so at most one of the two panels is visible.
	    		if(searchPanel.getVisibility() == View.INVISIBLE) cfgMgr.displayAlert(R.string.map_btn_search);
	    		directionPanel.setVisibility(View.INVISIBLE);
	    		searchPanel.setVisibility((searchPanel.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE);
	    	}
	    });
		
		ImageView devicesButton = (ImageView)findViewById(R.id.map_btn_devices);
		devicesButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		// A null or empty device list shows the no-record alert and returns without
	    		// touching the map mode.
	    		if(cfgMgr.devices == null || cfgMgr.devices.size() <= 0)
	    		{
	    			cfgMgr.displayAlert(R.string.label_message_no_record);
	    			return;
	    		}
	    		
	    		cfgMgr.displayAlert(R.string.map_btn_devices);
	    		// The mode is set before finalUpdate so it frames all devices; finalUpdate returns
	    		// early when no device is selected in cfgMgr.device.
	    		cfgMgr.mapMode = OmniConstants.DEVICES_MODE;
	    		finalUpdate();
	    	}
	    });
		
		ImageView placesButton = (ImageView)findViewById(R.id.map_btn_places);
		placesButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		if(cfgMgr.favorites == null || cfgMgr.favorites.size() <= 0)
	    		{
	    			cfgMgr.displayAlert(R.string.label_message_no_record);
	    			return;
	    		}
	    		
	    		cfgMgr.displayAlert(R.string.map_btn_places);
	    		// Place markers are rebuilt before framing, then finalUpdate in favorite mode fits
	    		// the view to all places and sets the mode back to clear.
	    		if(cfgMgr.favorites != null) populatePlaces();
	    		cfgMgr.mapMode = OmniConstants.FAVORITE_MODE;
	    		finalUpdate();
	    	}
	    });
		
		ImageView businessButton = (ImageView)findViewById(R.id.map_btn_business);
		businessButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		// Same empty-list guard as the devices and places buttons; only a non-empty
	    		// business list reaches the list screen.
	    		if(cfgMgr.businesses == null || cfgMgr.businesses.size() <= 0)
	    		{
	    			cfgMgr.displayAlert(R.string.label_message_no_record);
	    			return;
	    		}
	    		
	    		cfgMgr.displayAlert(R.string.map_btn_business);
	    		if(cfgMgr.businesses != null) populateBusiness();
	    		// Business mode is set before the list opens, so a later final update fits the view to
	    		// all businesses.
	    		cfgMgr.mapMode = OmniConstants.BUSINESS_MODE;
	    		Intent i = new Intent(OmniMap.this, BusinessListActivity.class);
	    		startActivity(i);
	    	}
	    });
		
	    ImageView clearMapButton = (ImageView)findViewById(R.id.map_btn_clearmap);
		clearMapButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{
	    		// Hides both panels, sets clear mode and empties the marker overlays; the clear
	    		// menu item and the C key do the last two steps without hiding the panels.
	    		cfgMgr.displayAlert(R.string.map_btn_clearmap);
	    		searchPanel.setVisibility(View.INVISIBLE);
	    		directionPanel.setVisibility(View.INVISIBLE);
	    		cfgMgr.setMapMode(OmniConstants.CLEAR_MODE);
	    		cfgMgr.clearOverlays();
	    	}
	    });
		
		ImageView directionButton = (ImageView)findViewById(R.id.map_btn_directions);
		directionButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		// The hint shows only when entering directions mode; the panel flips first and the
	    		// mode then follows the new visibility, open meaning directions mode and closed
	    		// meaning clear.
	    		if(cfgMgr.mapMode != OmniConstants.GET_DIRECTIONS_MODE) 
	    			cfgMgr.displayAlert(R.string.map_btn_directions);
	    		
	    		searchPanel.setVisibility(View.INVISIBLE);
				directionPanel.setVisibility((directionPanel.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE);
				cfgMgr.mapMode = (directionPanel.getVisibility() == View.VISIBLE) ? OmniConstants.GET_DIRECTIONS_MODE : OmniConstants.CLEAR_MODE;
	    	}
	    });
		
		ImageView roadsButton = (ImageView)findViewById(R.id.map_btn_roads);
		roadsButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{
	    		// Returns to the plain road map by turning traffic, satellite and street view all
	    		// off in one click.
	    		cfgMgr.displayAlert(R.string.map_btn_roads);
	    		cfgMgr.getMapView().setTraffic(false);
	    		cfgMgr.getMapView().setSatellite(false);
	    		cfgMgr.getMapView().setStreetView(false);
	    	}
	    });
		
		ImageView satelliteButton = (ImageView)findViewById(R.id.map_btn_satelitte);
		satelliteButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{ 
	    		// Satellite, traffic and street buttons only switch their view on; the hint shows
	    		// only when the view was off, and the roads button is the way back.
	    		if(!cfgMgr.getMapView().isSatellite()) cfgMgr.displayAlert(R.string.map_btn_satelitte);
	    		cfgMgr.getMapView().setSatellite(true);
	    	}
	    });
		
		ImageView trafficButton = (ImageView)findViewById(R.id.map_btn_traffic);
		trafficButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view) 
	    	{
	    		if(!cfgMgr.getMapView().isTraffic()) cfgMgr.displayAlert(R.string.map_btn_traffic);
	    		cfgMgr.getMapView().setTraffic(true);
	    	}
	    });
		
		ImageView streetButton = (ImageView)findViewById(R.id.map_btn_street);
		streetButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view)
	    	{ 
	    		if(!cfgMgr.getMapView().isStreetView()) cfgMgr.displayAlert(R.string.map_btn_street);
	    		cfgMgr.getMapView().setStreetView(true);
	    	}
	    });
		
		ImageView myLocationButton = (ImageView)findViewById(R.id.map_btn_mylocation);
		myLocationButton.setOnClickListener(new View.OnClickListener()
        {
	    	public void onClick(View view)
	    	{ 
	    		cfgMgr.displayAlert(R.string.map_btn_mylocation);
	    		// getMyLocation returns null before the first fix; any exception while centering
	    		// is caught and reported with the no-fix alert instead of ending the click.
	    		try
	    		{
	    			cfgMgr.menus.centerMapAtZoom(me.getMyLocation());
	    		}
	    		catch (Exception e) 
	    		{
	    			cfgMgr.displayAlert(R.string.label_message_no_fix);
				}
	    	}
	    });

		/********************************************************************************************
		*                               map search panel
		********************************************************************************************/
		addressTxt = (EditText)findViewById(R.id.txtAddress);
		
	    // Panels start invisible; the search and directions buttons toggle them and the clear
	    // button hides both.
	    searchPanel = (LinearLayout)findViewById(R.id.map_search_panel);
	    searchPanel.setVisibility(View.INVISIBLE);

	    Button searchBtn = (Button)findViewById(R.id.btnSearch);
	    searchBtn.setOnClickListener(new View.OnClickListener() 
        {
	        public void onClick(View v) 
	        {
	        	// The typed address is encoded before the search runs in address mode, and the
	        	// panel closes once the call returns.
	        	cfgMgr.addressSearch(OmniUtils.encodeAddress(addressTxt.getText().toString()), OmniConstants.ADDRESS_MODE);
	        	searchPanel.setVisibility(View.INVISIBLE);
	        }
	    });
	    
		/********************************************************************************************
		*                               directions panel
		********************************************************************************************/
		fromAddressTxt = (EditText)findViewById(R.id.fromTxtAddress);
		toAddressTxt = (EditText)findViewById(R.id.toTxtAddress);
		
	    directionPanel = (LinearLayout)findViewById(R.id.map_directions_panel);
	    directionPanel.setVisibility(View.INVISIBLE);
	    
	    Button directionBtn = (Button)findViewById(R.id.btnDirection);
	    directionBtn.setOnClickListener(new View.OnClickListener() 
        {
	        public void onClick(View v) 
	        {
	        	getDirections();
	        }
		});
	    
	    // Swaps the from and to texts through a copy of the from text taken before it is
	    // overwritten.
	    Button switchBtn = (Button)findViewById(R.id.btnSwitch);
	    switchBtn.setOnClickListener(new View.OnClickListener() 
        {
	        public void onClick(View v) 
	        {
	        	String s = fromAddressTxt.getText().toString();
	        	fromAddressTxt.setText(toAddressTxt.getText().toString());
	        	toAddressTxt.setText(s);
	        }
		});
    }
    
    /**
     * starts call out pop up dialog
     */
    public void startCalloutDialog()
    {
		Intent i = new Intent(OmniMap.this, CalloutActivity.class);
		startActivity(i);
    }
    
    /**
     * uses browser to invoke google map for directions
     */
    public void getDirections()
    {
    	// Mode resets to clear and the panel hides before the browser opens, so returning to the
    	// map does not leave it in directions mode.
    	cfgMgr.mapMode = OmniConstants.CLEAR_MODE;
    	directionPanel.setVisibility(View.INVISIBLE);
    	// The URL joins the base, the from marker with the encoded from address, the to marker
    	// with the encoded to address, then cfgMgr's language, travel method and units strings
    	// appended exactly as stored.
    	String url = OmniConstants.GOOGLE_MAP_URL + OmniConstants.GOOGLE_MAP_FROM + OmniUtils.encodeAddress(fromAddressTxt.getText().toString()) +
    			OmniConstants.GOOGLE_MAP_TO + OmniUtils.encodeAddress(toAddressTxt.getText().toString()) + cfgMgr.lang + cfgMgr.method + cfgMgr.units;
    	
    	Logger.log(TAG, "> getDirections - url:" + url);
    	// ACTION_VIEW hands the URL to whichever installed app handles it.
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    
    /**
     * displays notification for site status
     * @param status true if the site is up
     */
    public synchronized void showNotification(boolean status)
    {
    	Logger.log(TAG, "> showNotification - status: "  + status);
    	
    	// Only a change from cfgMgr.siteStatus posts a notice, so repeated reports of the same
    	// status stay silent; the cached value is updated before posting, so a failure inside the
    	// try is not retried for that status, and synchronized keeps two callers from both seeing
    	// the old value.
    	if(status != cfgMgr.siteStatus)
    	{
    		cfgMgr.siteStatus = status;
    		
        	try 
        	{
        		String msgId = (status) ? getString(R.string.label_website_up) :  getString(R.string.label_website_down);
        		// Status true picks the up text and icon, false the down pair; the same text
        		// serves as ticker, title and body.
        		int icon = (status) ? R.drawable.up :  R.drawable.down;
        		
        		Notification notification = new Notification(icon, msgId, System.currentTimeMillis());
                // Tapping the notice opens this map activity again.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, OmniMap.class), 0);
                notification.setLatestEventInfo(this, msgId, msgId, contentIntent);
                notificationMgr.notify(NOTIFICATION_ID, notification);
			}
        	catch (Throwable e) 
        	{
				// Any Throwable while building or posting the notice is logged and swallowed, so a
				// status report never ends the caller.
				Logger.log(TAG, "> showNotification - Exception: "  + e);
			}
    	}
    }
    
    /** Redraws the markers from the cache */
    public void reDrawMarkers()
    {
    	// Every overlay is cleared first so each cached record is drawn once; per list the indices
    	// restart at 0 and match the record positions, which update relies on when it appends at
    	// the list size.
    	cfgMgr.clearOverlays();
      
		/******************************************************************************************
		*                                       the user address
		******************************************************************************************/
    	if(cfgMgr.myAddress != null)
    	{
    		// The user's own address always takes index 0 and shows its name as title and its
    		// address text as snippet.
    		OmniOverlayItem oi = new OmniOverlayItem(OmniConstants.ADDRESS_MODE, 0, 
    			cfgMgr.myAddress.getGeoPoint(), 
    			cfgMgr.myAddress.name,
    			cfgMgr.myAddress.address.toString());
		
    		marker = getResources().getDrawable(R.drawable.marker);
    		cfgMgr.addressOL.addOverlayItem(marker, oi);
    	}
      
		/******************************************************************************************
		*                                       the user devices
		******************************************************************************************/
    	int i = 0;
    	if(cfgMgr.devices != null)
	    	for (Device device : cfgMgr.devices) 
	    	{
				OmniOverlayItem deviceOptionsItem = new OmniOverlayItem(OmniConstants.DEVICES_MODE, 
								i++, 
								device.getGeoPoint(), 
								device.name, 
								device.name + " - " + device.id);
				
				// A device whose status is true gets the green dot, any other the red dot; update
				// uses the same rule for a newly reported device.
				marker = (device.status) ? getResources().getDrawable(R.drawable.green_dot) : 
				 							   getResources().getDrawable(R.drawable.red_dot);
				
				cfgMgr.deviceOL.addOverlayItem(marker, deviceOptionsItem);
			}
        
		/******************************************************************************************
		*                                       the events
		******************************************************************************************/
		i = 0;
    	if(cfgMgr.events != null)
	    	for (Device event : cfgMgr.events) 
	    	{
    			// Every event caption names the currently selected cfgMgr.device and cfgMgr.eDate
    			// rather than per-event values, e.g. device Van with event id 7 named Stop gives
    			// "Van: 7 (" + eDate + " - Stop)".
    			OmniOverlayItem o = new OmniOverlayItem(OmniConstants.EVENTS_MODE, i++, 
    					event.getGeoPoint(), 
    					event.id, 
    					cfgMgr.device.name + ": " + event.id + " (" + cfgMgr.eDate + " - " + event.name + ")"); 
    			
    			// Tracking mode shows every event as a pink marker; otherwise the icon follows the event
    			// bearing, truncated to an int.
    			marker = (cfgMgr.mapMode == OmniConstants.TRACKING_MODE) ? 
											getResources().getDrawable(R.drawable.pink) : 
											getResources().getDrawable(OmniUtils.getDirIcon((int)event.bearing));
    			
    			cfgMgr.eventOL.addOverlayItem(marker, o);
    		}
		
		/******************************************************************************************
		*                                       the favorites
		******************************************************************************************/
    	if(cfgMgr.favorites != null) populatePlaces();
		
		/******************************************************************************************
		*                                      the incidents
		******************************************************************************************/
    	if(cfgMgr.incidents != null) populateIncidents();
		
		/******************************************************************************************
		*                                  the business markers
		******************************************************************************************/
    	if(cfgMgr.businesses != null) populateBusiness();
		
		/******************************************************************************************
		*                                       the zones
		******************************************************************************************/
		i = 0;
    	if(cfgMgr.zones != null)
	    	for (Zone zone : cfgMgr.zones) 
	    	{
				OmniOverlayItem item = new OmniOverlayItem(OmniConstants.ZONE_MODE, i++, 
						zone.getGeoPoint(), 
						zone.name, 
						zone.name + "\n" + zone.type + "\n" + zone.address);
				
				// Radius and type are copied onto the item so the zone overlay has them alongside
				// the point.
				item.radius = zone.radius;
				item.zoneType = zone.type;
				// A zone of type "G" gets the green icon; every other type gets the red one,
				// matching update.
				marker = (zone.type.equals("G")) ? getResources().getDrawable(R.drawable.green) : 
										                   getResources().getDrawable(R.drawable.red);
				
				cfgMgr.zoneOL.addOverlayItem(marker, item);
			}
    	
    	// Finally the saved zoom level and center from cfgMgr are restored, animating to the
    	// center rather than jumping.
    	mapController.setZoom(cfgMgr.zoomLevel);
	    mapController.animateTo(cfgMgr.center);
    }
    
    /**
     * Clears and refills the business overlay from cfgMgr.businesses with indices 0 to n-1; under
     * cfgMgr.isEmergency each marker uses the drawable id held in cfgMgr.emergSymbol instead of
     * the blue dot. The list must be non-null.
     */
    private void populateBusiness()
    {
    	cfgMgr.businessOL.clear();
    	int i = 0;
		for (Business business : cfgMgr.businesses) 
		{
			OmniOverlayItem overlay = new OmniOverlayItem(OmniConstants.BUSINESS_MODE, i++, 
					business.getGeoPoint(), 
					business.name, 
					business.name + "\n" + business.phone + "\n" + business.address);
			
			if(cfgMgr.isEmergency)
				marker = getResources().getDrawable(cfgMgr.emergSymbol);
			else
				marker = getResources().getDrawable(R.drawable.blue_dot);
				
			
			cfgMgr.businessOL.addOverlayItem(marker, overlay);
		}
    }
    
    /**
     * Appends one orange marker per incident with indices from 0; unlike the other two populate
     * methods it does not clear its overlay first, so its only caller, reDrawMarkers, clears
     * everything beforehand. The list must be non-null.
     */
    private void populateIncidents()
    {
    	int i = 0;
		for (Business business : cfgMgr.incidents) 
		{
			OmniOverlayItem o = new OmniOverlayItem(OmniConstants.INCIDENT_MODE, i++, 
					business.getGeoPoint(), business.name, business.name 
														+ "\n" + business.phone 
														+ "\n" + business.address);
			
			marker = getResources().getDrawable(R.drawable.orange_dot);
			cfgMgr.incidentOL.addOverlayItem(marker, o);
		}
    }
    
    /**
     * Clears and refills the place overlay from cfgMgr.favorites with blue markers and indices 0
     * to n-1; the caption joins name, phone and address on separate lines. The list must be
     * non-null.
     */
    private void populatePlaces()
    {
		cfgMgr.placeOL.clear();
		int i = 0;
		for (Place place : cfgMgr.favorites) 
		{
			OmniOverlayItem o = new OmniOverlayItem(OmniConstants.FAVORITE_MODE, i++, 
					place.getGeoPoint(), place.name, place.name + "\n" + place.phone + "\n" + place.address);
			
			marker = getResources().getDrawable(R.drawable.blue);
			cfgMgr.placeOL.addOverlayItem(marker, o);
		}
    }
    
    /** Handler for the update map view */
    public void update()
    {
    	// Each handler message adds at most one marker, for the single selected record cfgMgr
    	// holds for the current mode; modes without a case pass through the switch and draw
    	// nothing.
    	Logger.log(TAG, "> update: mode: " + cfgMgr.mapMode);
    	
		try
		{
	    	switch(cfgMgr.mapMode)
	    	{
		    	case OmniConstants.LIST_MODE:
		    	case OmniConstants.TRACKING_MODE:
		    		if(cfgMgr.event == null) break;
		    		
		    		// The index is the current list size, which follows the indices 0 to size-1
		    		// given by reDrawMarkers. The events list must be non-null here. A tracked
		    		// position is an event marker too (type 3), as reDrawMarkers draws it.
		    		OmniOverlayItem overlay = new OmniOverlayItem(OmniConstants.EVENTS_MODE, cfgMgr.events.size(), 
		    			cfgMgr.event.getGeoPoint(),
		    			cfgMgr.event.id,
		    			cfgMgr.device.name + ": " + cfgMgr.event.id + " (" + cfgMgr.eDate + " - " + cfgMgr.event.name + ")");
		    		
		    		// Same icon rule as reDrawMarkers: pink in tracking mode, otherwise the
		    		// bearing icon chosen from the bearing cast to int.
		    		marker = (cfgMgr.mapMode == OmniConstants.TRACKING_MODE) ? getResources().getDrawable(R.drawable.pink) : 
		    									getResources().getDrawable(OmniUtils.getDirIcon((int)cfgMgr.event.bearing));
		    		
		    		cfgMgr.eventOL.addOverlayItem(marker, overlay);
		    		break;
		    		
		    	case OmniConstants.ADDRESS_MODE:
		    		// The address item uses index 0 and the address name as both title and
		    		// snippet, then the map centers on it with the name as caption.
		    		if(cfgMgr.myAddress == null) break;
		    		
		    		cfgMgr.addressOL.addOverlayItem(new OmniOverlayItem(cfgMgr.mapMode, 0, 
		    				cfgMgr.myAddress.getGeoPoint(),
		    				cfgMgr.myAddress.name, 
		    				cfgMgr.myAddress.name));
		    		marker = getResources().getDrawable(R.drawable.marker);
		    		cfgMgr.menus.centerMapAtZoom(cfgMgr.myAddress.getGeoPoint(), cfgMgr.myAddress.name);
		    		break;
		    		
		    	case OmniConstants.DEVICES_MODE:
		    		if(cfgMgr.device == null) break;
		    		
		    		// The new item's index is the current device list size, one past the last
		    		// index reDrawMarkers used, e.g. three cached devices give index 3.
		    		overlay = new OmniOverlayItem(cfgMgr.mapMode, cfgMgr.devices.size(),
		    			cfgMgr.device.getGeoPoint(),
		    			cfgMgr.device.name,
		    			cfgMgr.device.name + " - " + cfgMgr.device.id);
		    		
		    		marker = (cfgMgr.device.status) ? getResources().getDrawable(R.drawable.green_dot) : 
		    									getResources().getDrawable(R.drawable.red_dot);
		    		
		    		cfgMgr.deviceOL.addOverlayItem(marker, overlay);
		    		break;
		    		
		    	case OmniConstants.BUSINESS_MODE:
		    		if(cfgMgr.business == null) break;
		    		
		    		// Business items follow the same rule, indexed at the business list size, with
		    		// emergency mode choosing the cfgMgr.emergSymbol drawable.
		    		overlay = new OmniOverlayItem(cfgMgr.mapMode, cfgMgr.businesses.size(),
		    			cfgMgr.business.getGeoPoint(),
		    			cfgMgr.business.name, 
		    			cfgMgr.business.name + " - "  + cfgMgr.business.phone + " - " + cfgMgr.business.address);
		    		
		    		if(cfgMgr.isEmergency)
		    			marker = getResources().getDrawable(cfgMgr.emergSymbol);
		    		else
		    			marker = getResources().getDrawable(R.drawable.blue_dot);
		    		
		    		cfgMgr.businessOL.addOverlayItem(marker, overlay);
		    		break;
		    		
		    	case OmniConstants.INCIDENT_MODE:
		    		// The incident item is built from the record in cfgMgr.business and indexed at
		    		// the incident list size, with the orange dot used for incidents.
		    		if(cfgMgr.incidents == null) break;
		    		
		    		overlay = new OmniOverlayItem(cfgMgr.mapMode, cfgMgr.incidents.size(),
		    			cfgMgr.business.getGeoPoint(), 
		    			cfgMgr.business.name,
		    			cfgMgr.business.name 
		    								+ " - "  + cfgMgr.business.phone
		    								+ " - " + cfgMgr.business.address);
		    		
		    		marker = getResources().getDrawable(R.drawable.orange_dot);
		    		cfgMgr.incidentOL.addOverlayItem(marker, overlay);
		    		break;
		    		
		    	case OmniConstants.ZONE_MODE:
		    		if(cfgMgr.zone == null) break;
		    		
		    		// The zone caption starts with the selected device's id, then the zone label,
		    		// the zone name and its type.
		    		overlay = new OmniOverlayItem(cfgMgr.mapMode, cfgMgr.zones.size(),
	    					cfgMgr.zone.getGeoPoint(),
	    					cfgMgr.zone.name,
	    					cfgMgr.device.id + ": "  + getString(R.string.label_zone) + cfgMgr.zone.name 
	    					+ " - " + cfgMgr.zone.type);
		    		
		    		overlay.radius = cfgMgr.zone.radius;
	    			overlay.zoneType = cfgMgr.zone.type;
	    			
	    			marker = (cfgMgr.zone.type.equals("G")) ? getResources().getDrawable(R.drawable.green) : 
	    															  getResources().getDrawable(R.drawable.red);
	    			
	    			cfgMgr.zoneOL.addOverlayItem(marker, overlay);
	    			break;
		    		
		    	case OmniConstants.FRIENDS_MODE:
		    		if(cfgMgr.friend == null || cfgMgr.friendList == null) break;
		    		// Friends mode only tells the friend list screen to refresh; nothing is drawn here.
		    		cfgMgr.friendList.handler.sendMessage(cfgMgr.friendList.handler.obtainMessage());
		    		break;
		    		
		    	// Activation mode draws nothing; it marks the app state and asks cfgMgr for a
		    	// fresh device list.
		    	case OmniConstants.ACTIVATION_MODE:
		    		// Activation mode marks the app state and asks for a fresh device list.
		    		cfgMgr.appState = true;
		    		cfgMgr.requestDeviceList();
		    		break;
		    		
	    	}
		}
		catch (Throwable e) 
		{
			// Any Throwable, such as a null list behind a non-null selected record, is logged and
			// that message is dropped without changing the mode.
			Logger.log(TAG, "> update - Exception: "  + e);
		}
    }
    
    private void finalUpdate()
    {
    	Logger.log(TAG, "> finalUpdate: mode: " + cfgMgr.mapMode); 
    	// mb stays null for the weather and friends modes, which only notify a list screen, so the view does not
    	// move and the map mode is kept.
    	MapBounds mb = null;
    	
    	try
    	{
	    	switch(cfgMgr.mapMode)
	    	{
	    		// Each case either picks a whole list for mb, returns early when the record or
	    		// list it needs is missing, or only notifies an open list screen.
	    		case OmniConstants.INCIDENT_MODE:
	    			if(cfgMgr.incidents == null) return;
		    		mb = new MapBounds(cfgMgr.incidents);
		    		break;
		    		
	    		case OmniConstants.FAVORITE_MODE:
	    			if(cfgMgr.favorites == null) return;
	    			mb = new MapBounds(cfgMgr.favorites);
	    			break;
	    			
	    		case OmniConstants.BUSINESS_MODE:
	    			// Business framing needs a selected business; the open business list is told
	    			// to refresh before the bounds are built from all businesses.
	    			if(cfgMgr.business != null)
	    			{
	    				if(cfgMgr.businessList != null) 
	    					cfgMgr.businessList.handler.sendMessage(cfgMgr.businessList.handler.obtainMessage());
	    				mb = new MapBounds(cfgMgr.businesses);
	    			}
	    			else 
	    				return;
	    			break;
	    			
	    		case OmniConstants.ZONE_MODE:
	    			// Zone mode needs no selected zone; it refreshes an open zone list and frames
	    			// all cached zones.
	    			if(cfgMgr.zoneList != null) cfgMgr.zoneList.handler.sendMessage(cfgMgr.zoneList.handler.obtainMessage());
	    			mb = new MapBounds(cfgMgr.zones);
	    			break;
		    			
	    		case OmniConstants.TRACKING_MODE:
	    		case OmniConstants.LIST_MODE:
		    			// Tracking and list modes share this case: a selected event refreshes an
		    			// open event list and frames all events, otherwise nothing happens.
		    			if(cfgMgr.event != null)
		    			{
		    				if(cfgMgr.eventList != null) 
		    					cfgMgr.eventList.handler.sendMessage(cfgMgr.eventList.handler.obtainMessage());
		    				mb = new MapBounds(cfgMgr.events);
		    			}
		    			else
		    				return;
	    			break;
		    			
	    		case OmniConstants.DEVICES_MODE:
	    			// A selected device refreshes an open device list and frames all devices;
	    			// without one the method returns and the mode stays.
	    			if(cfgMgr.device != null)
		    			{
		    				if(cfgMgr.deviceList != null) 
		    					cfgMgr.deviceList.handler.sendMessage(cfgMgr.deviceList.handler.obtainMessage());
		    				mb = new MapBounds(cfgMgr.devices);
		    			}
		    			else
		    				return;
	    			break;
		    			
	    		case OmniConstants.FRIENDS_MODE:
		    			// Friends mode only refreshes an open friend list and leaves mb null, so
		    			// the view stays and the mode is not reset.
		    			if(cfgMgr.friend != null)
		    			{
		    				if(cfgMgr.friendList != null) cfgMgr.friendList.handler.sendMessage(cfgMgr.friendList.handler.obtainMessage());
		    				break;
		    			}
		    			else
		    				return;
	    			
	    		case OmniConstants.WEATHER_MODE:
	    			// Weather mode only refreshes an open weather list and leaves mb null.
	    			if(cfgMgr.weatherList != null) cfgMgr.weatherList.handler.sendMessage(cfgMgr.weatherList.handler.obtainMessage());
	    			break;
	    			
	    		case OmniConstants.ADDRESS_MODE:
	    			// The address item is added with index 0, the map centers on it and
	    			// sendOOCEntry runs; without an address nothing happens.
	    			if(cfgMgr.myAddress != null)
	    			{
	    				cfgMgr.addressOL.addOverlayItem(new OmniOverlayItem(cfgMgr.mapMode, 0, 
	    					cfgMgr.myAddress.getGeoPoint(),
	    					cfgMgr.myAddress.name, 
	    					cfgMgr.myAddress.name));
	    		
	    				cfgMgr.menus.centerMapAtZoom(cfgMgr.myAddress.getGeoPoint(), cfgMgr.myAddress.name);
	    				cfgMgr.sendOOCEntry();
	    			}
	    			// Address mode centers on the address itself and returns, so it never reaches the
	    			// bounds fitting below.
	    			return;
	    	}
	    	
	    	if(mb != null)
	    	{
		  		// zoomToSpan takes the latitude and longitude spans of the chosen list, then the
		  		// view animates to the bounds center, and sendOOCEntry runs once the move is
		  		// requested.
		  		mapController.zoomToSpan(mb.spanLat, mb.spanLng);
		  		mapController.animateTo(mb.center);
		  		cfgMgr.sendOOCEntry();
		  		// The mode goes back to clear only after a successful fit, so later messages do not
		  		// refit the view.
		  		cfgMgr.mapMode = OmniConstants.CLEAR_MODE;
	    	}
		}
		catch (Throwable e) 
		{
			// A failure while framing is logged; the mode is then left unchanged, so the next
			// message tries again.
			Logger.log(TAG, "> finalUpdate - Exception: "  + e);
		}
    }
	
	/**
	 * Adds the my-location overlay and enables location tracking
	 */
	protected void addMyLocation()
	{
		Logger.log(TAG, "> addMyLocation");
		// Built against cfgMgr's map view; enabling starts location updates, which onDestroy
		// stops, and adding it after all other overlays draws the location dot on top.
		me = new MyLocationOverlay(this, cfgMgr.getMapView());

		if(!me.isMyLocationEnabled())  me.enableMyLocation();
		cfgMgr.getMapView().getOverlays().add(me);
	}
	
	/**
	 * Passes no and yes as the two button labels, in the order the privacy alert passes agree and
	 * disagree, and EXIT_MODE as the last argument for cfgMgr.menus to act on.
	 */
	public void exitApp()
    {
		cfgMgr.menus.showAlert(cfgMgr.map, R.string.label_valid_warn, 
        			R.string.label_exit_confirm, 
        			R.string.label_no, 
        			R.string.label_yes, OmniConstants.EXIT_MODE);
    }
	
	/**
	 * MapActivity requires this report; false states that no route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed()
	{ 
		return(false); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Each item's id is its own string resource id, which onOptionsItemSelected switches on;
		// the register item is added only while the account is not activated.
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		
		menu.add(0, R.string.menu_devices, 0, getString(R.string.menu_devices)).setIcon(R.drawable.device).setAlphabeticShortcut('D');	
		menu.add(0, R.string.menu_my_location, 0, getString(R.string.menu_my_location)).setIcon(R.drawable.mylocation).setAlphabeticShortcut('L');
		menu.add(0, R.string.menu_clear_map, 0, getString(R.string.menu_clear_map)).setIcon(R.drawable.map).setAlphabeticShortcut('C');
		menu.add(0, R.string.menu_invite, 0, getString(R.string.menu_invite)).setIcon(R.drawable.invite).setAlphabeticShortcut('I');
		menu.add(0, R.string.menu_friends, 0, getString(R.string.menu_friends)).setIcon(R.drawable.friends).setAlphabeticShortcut('N');
		
		if(!cfgMgr.isActivated)
			menu.add(0, R.string.menu_register, 0, getString(R.string.menu_register)).setIcon(R.drawable.full_search).setAlphabeticShortcut('P');

		menu.add(0, R.string.menu_search, 0, getString(R.string.menu_search)).setIcon(R.drawable.full_search).setAlphabeticShortcut('R');
		menu.add(0, R.string.menu_settings, 0, getString(R.string.menu_settings)).setIcon(R.drawable.settings).setAlphabeticShortcut('S');
		menu.add(0, R.string.menu_help, 0, getString(R.string.menu_help)).setIcon(R.drawable.help).setAlphabeticShortcut('H');
		menu.add(0, R.string.menu_upload_image, 0, getString(R.string.menu_upload_image)).setIcon(R.drawable.upload).setAlphabeticShortcut('U');
		menu.add(0, R.string.menu_update_status, 0, getString(R.string.menu_update_status)).setIcon(R.drawable.favorite).setAlphabeticShortcut('A');
		menu.add(0, R.string.menu_favorites, 0, getString(R.string.menu_favorites)).setIcon(R.drawable.favorite).setAlphabeticShortcut('F');
		menu.add(0, R.string.menu_drop_pin, 0, getString(R.string.menu_drop_pin)).setIcon(R.drawable.pin).setAlphabeticShortcut('P');
		menu.add(0, R.string.menu_map_view, 0, getString(R.string.menu_map_view)).setIcon(R.drawable.map).setAlphabeticShortcut('M');
		menu.add(0, R.string.menu_satellite_view, 0, getString(R.string.menu_satellite_view)).setIcon(R.drawable.device).setAlphabeticShortcut('V');
		menu.add(0, R.string.menu_street_view, 0, getString(R.string.menu_street_view)).setIcon(R.drawable.device).setAlphabeticShortcut('E');
		menu.add(0, R.string.menu_traffic_view, 0, getString(R.string.menu_traffic_view)).setIcon(R.drawable.device).setAlphabeticShortcut('T');
		menu.add(0, R.string.menu_exit, 0, getString(R.string.menu_exit)).setIcon(R.drawable.exit).setAlphabeticShortcut('X');

		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{  
		// Any menu choice clears isCallOut, while any key press in onKeyDown sets it.
		cfgMgr.isCallOut = false; 
		boolean handled = false;

		switch (item.getItemId())
		{
	    	case R.string.menu_help:
	    		Intent i = new Intent(this, HelpActivity.class);
	    		startActivity(i);
	    		handled = true;
	    		break;
	    		
	    	case R.string.menu_exit:
	    	    exitApp();
	    	    handled = true;
	    	    break;
	    	    
	    	case R.string.menu_settings:
	    		i = new Intent(this, SettingsActivity.class);
	    		startActivity(i);
	    		handled = true;
	    		break;
			
	    	case R.string.menu_devices:
	    		i = new Intent(this, DeviceListActivity.class);
	    		startActivity(i);
	    		handled = true;
	    		break;
			
			// Without a fix the no-fix alert shows and handled stays false, so false is returned
			// for that choice.
			case R.string.menu_my_location:
				if(me.getMyLocation() == null)
				{
					cfgMgr.displayAlert(R.string.label_message_no_fix);
					break;
				}
				
				Logger.log(TAG, "myLocation:(" + me.getMyLocation().getLatitudeE6() / 1E6 + "," + me.getMyLocation().getLongitudeE6() / 1E6);
				mapController.setCenter(me.getMyLocation());
				handled = true;
				break;
				
			case R.string.menu_clear_map:
			    cfgMgr.setMapMode(OmniConstants.CLEAR_MODE);
			    cfgMgr.clearOverlays();
			    handled = true;
			    break;
			    
			case R.string.menu_search:
				i = new Intent(this, SearchActivity.class);
				startActivity(i);
	    		handled = true;
			    break;
			    
			case R.string.menu_favorites:
				i = new Intent(this, FavoriteListActivity.class);
				startActivity(i);
	    		handled = true;
			    break;
			
			// The map view item only turns satellite off; the street, satellite and traffic items
			// each flip their current state.
			case R.string.menu_map_view:
				cfgMgr.getMapView().setSatellite(false);
				handled = true;
				break;
				
			case R.string.menu_street_view:
				cfgMgr.getMapView().setStreetView(!cfgMgr.getMapView().isStreetView());
				handled = true;
				break;
			
			case R.string.menu_satellite_view:
				cfgMgr.getMapView().setSatellite(!cfgMgr.getMapView().isSatellite());
				handled = true;
				break;
				
			case R.string.menu_traffic_view:
				cfgMgr.getMapView().setTraffic(!cfgMgr.getMapView().isTraffic());
				handled = true;
				break;
				
			// Drop pin mode is set directly, without the hint that the pin button shows.
			case R.string.menu_drop_pin:
				cfgMgr.mapMode = OmniConstants.DROP_PIN_MODE;
				handled = true;
				break;
				
			case R.string.menu_register:
				startActivity(new Intent(Intent.ACTION_VIEW, 
										 Uri.parse("http://www.mapservice.example/content/register/registeration.jsp")));
				handled = true;
				break;
				
			case R.string.menu_friends:
				i = new Intent(this, FriendListActivity.class);
				startActivity(i);
	    		handled = true;
			    break;
			    
			case R.string.menu_invite:
				i = new Intent(this, InviteActivity.class);
				startActivity(i);
	    		handled = true;
			    break;
			   
			case R.string.menu_upload_image:
				// Opens the image picker; the chosen image arrives in onActivityResult.
				doLaunchAlbum();
				handled = true;						
				break;	
				
			case R.string.menu_update_status:
				i = new Intent(this, UpdateActivity.class);
				startActivity(i);
	    		handled = true;
			    break;
    		
			default:
			    break;
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Letter keys act as shortcuts; any key not matched below goes to the superclass so its
		// default handling still applies.
		cfgMgr.isCallOut = true;
		boolean handled = false;
		
		if(keyCode == KeyEvent.KEYCODE_I)
		{
			mapController.zoomIn();
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_O)
		{
			mapController.zoomOut();
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_M)
		{
			cfgMgr.getMapView().setSatellite(false);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_S)
		{
			cfgMgr.getMapView().setSatellite(true);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_T)
		{
			cfgMgr.getMapView().setTraffic(true);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_L)
		{
			// L centers only when a fix exists but counts as handled either way, so the key never
			// reaches the superclass.
			if(me.getMyLocation() != null)
				mapController.setCenter(me.getMyLocation());
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_V)
		{
			cfgMgr.getMapView().setStreetView(!cfgMgr.getMapView().isStreetView());
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_H)
		{
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_G)
		{
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_C)
		{
			cfgMgr.setMapMode(OmniConstants.CLEAR_MODE);
			cfgMgr.clearOverlays();
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_P)
		{
			cfgMgr.mapMode = OmniConstants.DROP_PIN_MODE;
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_R)
		{
			Intent i = new Intent(this, SearchActivity.class);
			startActivity(i);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_D)
		{
			Intent i = new Intent(this, DeviceListActivity.class);
			startActivity(i);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_B)
		{
			// A null or empty business list shows a long toast and still counts as handled;
			// otherwise setBusinesses runs before the list screen opens.
			if(cfgMgr.businesses == null || cfgMgr.businesses.size() == 0)
			{
				Toast.makeText(this, R.string.label_message_no_record, Toast.LENGTH_LONG).show();
        		handled = true;
			}
			else
			{
				cfgMgr.setBusinesses();
				Intent i = new Intent(this, BusinessListActivity.class);
				startActivity(i);
				handled = true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_E)
		{
			// E follows the same rule for events, calling setEvents before the event list opens.
			if(cfgMgr.events == null || cfgMgr.events.size() == 0)
			{
    			Toast.makeText(this, R.string.label_message_no_record, Toast.LENGTH_LONG).show();
    			handled = true;
    		}
			else
			{
				cfgMgr.setEvents();
				Intent i = new Intent(this, EventListActivity.class);
	    		startActivity(i);
	    		handled = true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_Z)
		{
			// Z checks the zone list the same way, but opens the zone list without a preparing
			// call.
			if(cfgMgr.zones == null || cfgMgr.zones.size() == 0)
			{
    			Toast.makeText(this, R.string.label_message_no_record, Toast.LENGTH_LONG).show();
    			handled = true;
    		}
			else
			{
				Intent i = new Intent(this, ZoneListActivity.class);
				startActivity(i);
				handled = true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_X)
		{
			exitApp();
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_F)
		{
			Intent i = new Intent(this, FavoriteListActivity.class);
			startActivity(i);
			handled = true;
		}
		else handled = super.onKeyDown(keyCode, event);

		return handled;
	}
	
	@Override
	protected void onDestroy()
	{
		Logger.log(TAG, "> onDestroy");
		// The status notification and the my-location tracking end together with the activity.
		notificationMgr.cancel(NOTIFICATION_ID);
		// me is null only if onCreate did not reach addMyLocation, so the check covers a partly
		// built screen.
		if(me != null) me.disableMyLocation();
		super.onDestroy();
	}
	
	/**
	 * Launches the image album - pick image action
	 */
	public void doLaunchAlbum()
	{
		Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The request code is matched in onActivityResult to recognise the picked image.
		startActivityForResult(imagePickerIntent, OmniConstants.SELECT_IMAGE_RESULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataPackage)
	{
		// Only a successful result for the image request is used; a cancelled pick returns a different
		// result code and is ignored.
		if(resultCode == RESULT_OK && requestCode == OmniConstants.SELECT_IMAGE_RESULT)
		{
			// The picked image's content URI is passed to cfgMgr.uploadImage with an empty string
			// as the first argument.
			Uri uri = dataPackage.getData();
			cfgMgr.uploadImage("", uri);
		}
	}
}
