/*
 * Holds the app's shared constants and lookup tables as static fields, with no methods. Integer
 * codes name screen modes, marker types, edit modes, help topics, menu options and direction
 * kinds. Strings give preference keys, SMS command tokens, and server endpoint prefixes built from
 * SERVER_URL and GTRAKER_VERSION. Several arrays are read by index together with other fields:
 * TEMP_UNIT follows the TEMP_UNIT_ codes, DIRECTIONS_OPTIONS and DIRECTIONS_CMDS follow the
 * DIRECTIONS_ codes, and EMERGENCIES_SEARCH pairs position by position with EMERGSYMBOL, both
 * having 29 entries. Fields without final can be reassigned by any class at run time.
 */
package com.soltavex.utils;

import com.soltavex.android.R;

import java.text.SimpleDateFormat;

public class OmniConstants {

	// defines for Usage Categorys
	public static final int	EXIT_MODE		= -1;
	/**
	 * The mode codes from EXIT_MODE to FRIENDS_MODE are distinct and run from -1 through 14 with
	 * no gaps.
	 */
	public static final int	CLEAR_MODE		= 0;
	public static final int	ADDRESS_MODE	= 1;
	public static final int	DETAIL_MODE		= 2;
	public static final int	LIST_MODE		= 3;
	public static final int	TRACKING_MODE	= 4;
	public static final int	BUSINESS_MODE	= 5;
	public static final int	FAVORITE_MODE	= 6;
	public static final int	DIRECTION_MODE	= 7;
	public static final int	ZONE_MODE		= 8;
	public static final int	DROP_PIN_MODE	= 9;
	public static final int GET_DIRECTIONS_MODE = 10;
	public static final int ACTIVATION_MODE = 11;
	public static final int	INCIDENT_MODE	= 12;
	public static final int	WEATHER_MODE	= 13;
	public static final int FRIENDS_MODE 	= 14;

	// marker types for devices and events
	public static final int	DEVICES_MODE	= 2;
	/**
	 * The marker type codes reuse values from the mode list: DEVICES_MODE equals DETAIL_MODE (2)
	 * and EVENTS_MODE equals LIST_MODE (3). A switch over marker types, like the one in
	 * OmniMapMenu, therefore cannot hold those mode constants as separate cases.
	 */
	public static final int	EVENTS_MODE		= 3;

	// record edit modes
	public static final int	UPDATE_MODE		= 0;
	public static final int	INSERT_MODE		= 1;

	// Friendly status
	public static final int FRIENDS_STATUS_SHARE	= 1;
	public static final int FRIENDS_STATUS_HIDE		= 2;

	// defines for the supported help topics
	public static final int	HELP_GENERAL	= 0;
	public static final int	HELP_DEVICES	= 1;
	public static final int	HELP_SEARCH		= 2;
	public static final int	HELP_SETTINGS	= 3;

	// defines for the supported temperature units
	public static final int TEMP_UNIT_F     = 0;
	/**
	 * TEMP_UNIT_F and TEMP_UNIT_C are 0 and 1, the positions of "F" and "C" in TEMP_UNIT, so
	 * either code can index that array directly.
	 */
	public static final int	TEMP_UNIT_C		= 1;

	// Option menu. Context menu
	public static final int OPTION_MAP_CENTER  = 0;
	public static final int OPTION_MY_LOCATION = 1;
	public static final int OPTION_ADDRESS     = 2;
	public static final int OPTION_DEVICE      = 3;
	public static final int OPTION_FAVORITE    = 4;

	// ARGB colors
	public static final int COLOR_GREEN  = -8650885;
	/**
	 * The negative values are ARGB words with the alpha byte set, stored as signed ints;
	 * COLOR_WHITE is -1, every bit set, which is opaque white.
	 */
	public static final int COLOR_RED    = -33925;
	public static final int COLOR_WHITE  = -1;
	public static final int COLOR_YELLOW = -133;

	public static final int BATTERY_LIMITS = 1;

	// defines for the supported friends commands
	public static final String	FRIENDS_INVITE		= "invite";
	public static final String	FRIENDS_ACCEPT		= "accept";
	public static final String	FRIENDS_REMOVE		= "remove";
	public static final String	FRIENDS_STATUS		= "status";
	
	public static final int TO_MODE				= 1;
	public static final int FROM_MODE			= 0;	

	// defines for timers and time constants
    public static final long   DEFAULT_FREQUENCY = 60;   // default timer for GPS reporting
    /**
     * HEARTBEAT_FREQUENCY is 30 times DEFAULT_FREQUENCY (1800 / 60), in whatever unit the timer
     * code reads both in.
     */
    public static final long   HEARTBEAT_FREQUENCY = 1800;
    public static final int   SMS_BODY  = 11;
    public static final int   SMS_TYPE  = 8;
    public static final int   SMS_DATE  = 4;
    public static final int   SMS_ADDRESS  = 2;
    public static final int   SMS_ID    = 0;
    public static final int   RECEIVED_TYPE   = 1;
    
	/**
	 * These prefixes read SERVER_URL and GTRAKER_VERSION, which are declared further down. This
	 * works because both are static final Strings set from literals, so they are constant
	 * expressions whose values are known before any static initializer runs. If either became
	 * non-final or computed, these fields would be built while it is still null, giving text such
	 * as "null/sms?...".
	 */
	public static final String SMS_MGR = OmniConstants.SERVER_URL + "/sms?type=A&amode=T&";	
	/**
	 * DATA_MGR, LOG_MGR and GPS_MGR carry ver= followed by GTRAKER_VERSION, so changing that
	 * constant changes the version sent in each of these URLs.
	 */
	public static final String DATA_MGR = OmniConstants.SERVER_URL + "/datamgr?type=A&amode=T&ver=" + OmniConstants.GTRAKER_VERSION;	
	public static final String VALIDATOR_MGR = OmniConstants.SERVER_URL + "/validate?type=A&amode=T&";	
	public static final String LOG_MGR = OmniConstants.SERVER_URL + "/log?type=A&amode=T&platform=android&ver=" + OmniConstants.GTRAKER_VERSION;
	public static final String REGISTER_MGR = OmniConstants.SERVER_URL + "/register?type=A&amode=T&cmd=register";
	/**
	 * GEO_MGR and FRIENDS_MGR end in cmd=, so a command word is appended to form the full URL; for
	 * example, FRIENDS_MGR + FRIENDS_INVITE ends in cmd=invite.
	 */
	public static final String GEO_MGR = OmniConstants.SERVER_URL + "/geo?type=A&amode=T&cmd=";
	public static final String FRIENDS_MGR = OmniConstants.SERVER_URL + "/friends?type=A&amode=T&cmd=";
	public static final String GPS_MGR = OmniConstants.SERVER_URL + "/gps?type=A&amode=T&ver=" + OmniConstants.GTRAKER_VERSION;
	/**
	 * Both image URLs end in the prefix Devices.photo., so a caller must append the rest of the
	 * image name; the upload URL also passes w=50&h=50.
	 */
	public static final String IMAGE_UPLOADER =OmniConstants.SERVER_URL + "/UploadImage?w=50&h=50&name=Devices.photo.";	
	public static final String IMAGE_DOWNLOADER =OmniConstants.SERVER_URL + "/DBImage?name=Devices.photo.";	
	
    // defines for all the params
    public static final String USER_PREFERENCE = "USER_PREFERENCES";
    /**
     * Each key's string is what gets stored. Renaming a constant does no harm, but editing its
     * string stops values saved under the old string from being found.
     */
    public static final String GTRAK_UNITS = "GTRAK_UNITS"; // units
    public static final String GTRAK_FREQUENCY = "GTRAK_FREQUENCY"; // frequency of the timer
    public static final String GTRAK_DISTANCE = "GTRAK_DISTANCE"; // mimimum travel distance
    public static final String GTRAK_ACCOUNT_ID = "GTRAK_ACCOUNT_ID"; // account
    public static final String GTRAK_USERNAME = "GTRAK_USERNAME"; // username
    public static final String GTRAK_VERSION_ID = "GTRAK_VERSION_ID"; // version
    public static final String GTRAK_PHONE_NAME = "GTRAK_PHONE_NAME"; // phone name 
    public static final String GTRAK_IS_ACTIVATED = "GTRAK_IS_ACTIVATED"; // is current phone registered/activated
    public static final String GTRAK_DEVICE_FREQUENCY = "GTRAK_DEVICE_FREQUENCY"; // Device GPS frequency 
    public static final String GTRAK_PHONE_NUMBER = "GTRAK_PHONE_NUMBER"; // phone number 
    public static final String GTRAK_GPS_ENABLED = "GTRAK_GPS_ENABLED"; // GPS enabled 
    public static final String GTRAK_ALLOW_TRACKING = "GTRAK_ALLOW_TRACKING";
    public static final String GTRAK_ALLOW_FRIENDS = "GTRAK_ALLOW_FRIENDS";
    public static final String GTRAK_LAST_ID = "GTRAK_LAST_ID"; // last report id
    public static final String GTRAK_TEMP_UNITS = "GTRAK_TEMP_UNITS"; 
    public static final String GTRAK_TEMP_DAYS = "GTRAK_TEMP_DAYS";
    public static final String GTRAK_COUNTRY_CODE = "GTRAK_COUNTRY_CODE";
    public static final String GTRAK_LAST_SMS_ID = "GTRAK_LAST_SMS_ID"; // last report id when we get SMS from Server
    /**
     * The stored key string is GTRAK_TACC_RADIUS, not the constant's name, so code must read and
     * write it through this constant.
     */
    public static final String GTRAK_ACC_RADIUS = "GTRAK_TACC_RADIUS"; 
       
    // Attributes for address resolver 
    public static final int CELL_LOCATION_FREQUENCY  = 300;   // default timer for cell resolver
    
    public static final String CELL_LOCATION_SOURCE_GOOGLE = "google"; 
    public static final String CELL_LOCATION_SOURCE_OPENCELLID= "opencellid"; 
    
    public static final int CELL_GOOGLE_PROVIDER_ID = 1; 
    /**
     * This evaluates to 2, one above CELL_GOOGLE_PROVIDER_ID, which keeps the two provider IDs
     * distinct.
     */
    public static final int CELL_OPENCELL_PROVIDER_ID = CELL_GOOGLE_PROVIDER_ID + 1; 
    
    // unit conversions
    public static final double TO_MILES = 0.000621371192237d;
    /**
     * TO_MILES above turns meters into miles (1609.344 m gives about 1.0 mile). MILES_TO_DEGREES
     * turns miles into degrees, e.g. 10 miles × 0.014483 ≈ 0.145 degrees.
     */
    public static final double MILES_TO_DEGREES = 0.014483d;   
    /**
     * Earth's equatorial circumference in meters.
     */
    public static final double	EQUATOR_IN_METERS	= 40075016.0d;
    /**
     * Both fields hold the same factor; for example, 10 m/s × 2.236936 ≈ 22.37 mph.
     */
    public static final double	FROM_METER_PER_SEC_TO_MPH = 2.236936d;
    public static final double	FROM_MPS_TO_MPH           = 2.236936d;

    public static final int ACCIDENT_RADIUS = 10;
    public static final int DEFAULT_DISTANCE = 100;
    public static final double LATLNG_LAG               = 0.001d;
 
    //  customizable SMS commands
    public static final boolean IS_SENDER_MODE_ONLY = false;
    /**
     * Each token is wrapped in dollar signs, and no token is a substring of another, so searching
     * a message body for one cannot match a different one.
     */
    public static final String MSG_SMS_ON               = "$S1$"; // SMS on
    public static final String MSG_SMS_OFF              = "$S2$"; // SMS off
    public static final String MSG_SMS_WHERE_ARE_YOU    = "$WAY$"; // where are you
    public static final String MSG_GPS_ON               = "$G1$"; // GPS on
    public static final String MSG_GPS_OFF              = "$G2$"; // GPS off
		
    //  external URLs and URL parameters
    public static final String TO_TELEPHONE             = "tel:";
    /**
     * GOOGLE_MAP_URL already ends in a query (?f=d), so the &daddr= and &saddr= parts, with their
     * values, go after it.
     */
    public static final String GOOGLE_MAP_TO            = "&daddr=";
    public static final String GOOGLE_MAP_FROM          = "&saddr=";
    public static final String GOOGLE_MAP_URL           = "http://maps.google.com/maps?f=d";
    public static final String GOOGLE_CELLID_URL           = "http://www.google.com/glm/mmap";
    public static final String CELL_ORG_URL             =  "http://www.opencellid.org/cell/get?key=YOUR_OPENCELLID_KEY";
    public static final String WIKIMAPIA_URL             =  "http://wikimapia.org/d/?l=10&z=16&";   

    /**
     * Base of every *_MGR URL and of both image URLs above.
     */
    public static final String SERVER_URL   =  "http://www.fleetmaps.example/gTraker";
    
	// defines for camera/Gallery don't change
	public static final int SELECT_IMAGE_RESULT		= 1001;	
	/**
	 * Two distinct request codes, so a result handler can tell an image pick from a contact pick.
	 */
	public static final int SELECT_CONTACT_RESULT	= 1002;	

	public final static int IMAGE_MODE_GET = 1;
	public final static int IMAGE_MODE_POST = 2;
	
	public static final String GTRAKER_VERSION = "1.11";
    public static final String BUILD_VERSION           = "560";
    /**
     * One shared formatter for every caller: a four-digit year, a two-digit month and a two-digit
     * day joined by dashes.
     */
    public static final SimpleDateFormat DATE_FORMAT          = new SimpleDateFormat("yyyy-MM-dd");

    // search terms matching EMERGSYMBOL
    public static final String[] EMERGENCIES_SEARCH  = { "police", "hospital", "24 hr pharmacy", "animal hospital", "car dealer", "gas",  "towing",  "hotel",
	"atm", "grocery", "cinema", "restaurant", "library", "car+rental", "shopping","post+office", "fire+station", "railway+station", "bus+stop", 
	"taxi", "underground+station", "beach", "camping", "golf+course", "museum", "park", "airport", "picnic", "parking"
  };
    
    /**
     * TEMP_DAYS and WEATHER_DEFAULT_DAYS below both hold 5; the first is final, while the second
     * can be reassigned.
     */
    public static final int   TEMP_DAYS      = 5;   

    // defines for the supported modes
    public static int   MODE_START = 1;
    /**
     * MODE_START, MODE_BEFORE and MODE_AFTER are the distinct values 1, 2 and 3; none is final.
     */
    public static int   MODE_BEFORE = 2;
    public static int   MODE_AFTER = 3;
    public static int   WEATHER_DEFAULT_DAYS = 5;
    /**
     * METRIC_SYSTEM (0) and IMPERIAL_SYSTEM (1) match the two positions of UNITS_CMD below.
     */
    public static int   METRIC_SYSTEM = 0;
    public static int   IMPERIAL_SYSTEM = 1;

    // default zoom level 
    public static int   DEFAULT_ZOOM_LEVEL = 13;
    /**
     * There are two entries, so only indices 0 and 1 are valid.
     */
    public static String[] UNITS_CMD = { "&units=ptk", "&units=ptm" };
    // Google Directions 
    public final static int DIRECTIONS_CAR =  0;
    public final static int DIRECTIONS_CAR_AVOID_HIGHWAYS =  1;
    public final static int DIRECTIONS_CAR_AVOID_TOLLS =  2;
    public final static int DIRECTIONS_PUBLIC_TRANSIT =  3;
    public final static int DIRECTIONS_WALKING =  4;
    /**
     * DIRECTIONS_OPTIONS and DIRECTIONS_CMDS each have five entries, in the order of the
     * DIRECTIONS_ codes 0 to 4. For example, DIRECTIONS_PUBLIC_TRANSIT (3) gives the label "Public
     * Transit" and the parameter &by=r. Adding a mode means adding to all three in the same
     * position.
     */
    public static String[] DIRECTIONS_OPTIONS  = { "By Car", 
    												     "Avoid Highways", 
    												     "Avoid Tolls", 
    												     "Public Transit",    													    
    												     "Walking"
    												   };
    /**
     * The car entry has an empty value after by=, while each other entry adds one letter.
     */
    public static String[] DIRECTIONS_CMDS  = { 
    	                                               "&by=", 	
    	                                               "&by=h",
    													"&by=t",
    													"&by=r",
    													"&by=w"  												    
    												   };    

	// day name labels
	public static final int[] DAYS_OF_WEEK = new int[] 
												   { R.string.lbl_day_sun,
													 R.string.lbl_day_mon,
													 R.string.lbl_day_tue,
													 R.string.lbl_day_wed,
													 R.string.lbl_day_thu,
													 R.string.lbl_day_fri,
													 R.string.lbl_day_sat,
													 R.string.lbl_day_today
												   };	
			
	// emergency symbols
	public static final int[] EMERGSYMBOL  = {  R.drawable.police, 
											   R.drawable.hospital, 
											   R.drawable.pharmacy, 
											   R.drawable.hospital2, 
											   R.drawable.car, 
											   R.drawable.gas,  
											   R.drawable.towing, 
											   R.drawable.hotel,
											   R.drawable.atm, 
											   R.drawable.grocery, 
											   R.drawable.cinema, 
											   R.drawable.restaurant, 
											   R.drawable.library, 
											   R.drawable.car_rental, 
											   R.drawable.shopping,
											   R.drawable.post_office, 
											   R.drawable.fire_station, 
											   R.drawable.railway, 
											   R.drawable.bus_stop, 
											   R.drawable.taxi, 
											   R.drawable.underground, 
											   R.drawable.beach, 
											   R.drawable.camping, 
											   R.drawable.golf_course, 
											   R.drawable.museum, 
											   R.drawable.park, 
											   R.drawable.airport, 
											   R.drawable.picnic_area,
											   R.drawable.parking
											  };
	
	public static String[] TEMP_UNIT = {"F", "C"}; 

	/**
	 * Extends the DATE_FORMAT pattern with hours on a 24-hour clock (HH), minutes and seconds.
	 */
	public static final SimpleDateFormat SMS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * This array is public and not final, so any class can replace it or change its entries;
	 * entries range from one to five digits.
	 */
	public static int []	COUNTRY_CODES	= new int [] {	1,1242,1246,1264,1268,1284,1340,1345,1441,
			                                                 1473,1599,1649,1664,1670,1671,1684,1758,1767,1784,
															 1809,1868,1869,1876,20,212,213,216,218,220,221,222,
															 223,224,225,226,227,228,229,230,231,232,233,234,235,236,237,
															 238,239,240,241,242,243,244,245,246,247,248,249,250,251,252,253,254,
															 255,256,257,258,260,261,262,263,264,265,266,267,268,269,27,290,291,297,298,299,30,31,32,34,
															 350,351,352,353,354,355,356,357,358,359,36,370,371,372,373,374,375,376,377,378,38,380,381,
															 382,383,385,386,387,388,389,39,40,41,420,421,423,43,44,45,46,47,48,49,500,
															 501,502,503,504,505,506,507,508,509,51,52,53,54,55,56,58,590,591,592,593,594,595,596,597,598,
															 599,60,61,62,63,64,65,66,670,672,673,674,675,676,677,678,679,680,681,682,683,685,
															 686,687,688,689,690,691,692,7,76,77,7840,7940,81,82,84,850,852,853,855,856,86,880,886,90,
															 90392,91,92,93,94,95,960,961,962,963,964,965,966,967,968,971,972,973,974,975,976,977,98,
															 992,993,994,995,95544,996,998
												      };
}
