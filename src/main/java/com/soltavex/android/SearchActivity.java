/*
 * Presents a four-tab search screen (address, business, points of interest, directions) and turns
 * the user's input into requests on the shared ConfigManager singleton or into a map-directions
 * URL. onCreate builds the tabs and then wires each tab; the later setups reuse the searchOptions,
 * adapter and searchBtn fields, so afterwards those fields hold only the last-built widget. Each
 * near or location spinner goes through setupOptions, which shows the matching input controls and
 * records the chosen point as raw lat and lng fields and as a "lat,lng" string in nearStr. The
 * FROM side of directions keeps its own copy in nearStr1. The address, business and POI buttons
 * validate input, call into ConfigManager and finish, while the directions button opens a URL and
 * leaves the screen open.
 */
package com.soltavex.android;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.Device;
import com.soltavex.model.OmniPoint;
import com.soltavex.model.Place;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniConstants;
import com.soltavex.utils.OmniUtils;

import java.text.DecimalFormat;

/**
 * Tab content comes from R.layout.search, so every setup method can look up its tab's widgets by
 * id straight after setContentView.
 */
public class SearchActivity extends TabActivity {
	
	private static final String TAG = "SearchActivity";
	
	private TabHost mTabHost;   
    /**
     * Process-wide settings holder: this activity reads restore state (searchMode, fromToMode,
     * selectMode, devFavIndex, mapMode) from it and hands searches back to it.
     */
    private ConfigManager cfgMgr = ConfigManager.getInstance();
	/**
	 * The parallel arrays lblOpt, txtAddress and devFav are indexed by the TAB_* constants, not by
	 * tab-host positions; the address tab has no slot because it has only a free-text field.
	 */
	private TextView[] lblOpt;
	private TextView lblBusiness;
	private TextView lblNear;
	private EditText[] txtAddress;
	private EditText txt_address;
	private EditText txt_business;
	private Spinner searchOptions;
	private Spinner[] devFav;
	private Spinner emerg;
	private Spinner method;
	/**
	 * Reassigned by every spinner setup and by setupOptions, so it carries no lasting meaning.
	 */
	private ArrayAdapter<CharSequence> adapter;
	private Button searchBtn;
	/**
	 * At most eight fraction digits and no trailing zeros: 40.5 prints as 40.5, and 12.345678912
	 * rounds to 12.34567891.
	 */
	DecimalFormat df = new DecimalFormat("###.########");
	/**
	 * Last chosen point in degrees, set by setupOptions and by device or favorite picks; the POI
	 * emergency search sends these rather than nearStr.
	 */
	private double lat;
	private double lng;
	private String[] arrayStr;
	/**
	 * Holds the current search term and is reused by each search button.
	 */
	private String addressStr;
	/**
	 * Near value as "lat,lng" or as typed text; read by the business search and by the TO side of
	 * directions, and written by every spinner except FROM device and favorite picks.
	 */
	private String nearStr;
	/**
	 * FROM-side counterpart of nearStr; only the directions button reads it.
	 */
	private String nearStr1;
	/**
	 * selectedItem is shared by the business and POI spinners, while selectedItem1 belongs only to
	 * the FROM spinner and selectedItem2 only to the TO spinner.
	 */
	private int selectedItem;
	private int selectedItem1;
	private int selectedItem2;
	
    /**
     * Tab-host positions, in the order onCreate adds the tabs; cfgMgr.searchMode is read as one of
     * these.
     */
    public static final int ADDRESS_TAB = 0;
    public static final int BUSINESS_TAB = 1;
    public static final int POI_TAB = 2;
    public static final int DIRECTION_TAB = 3;
    
    /**
     * Positions in the options_search spinner that need extra input; setupOptions also handles
     * OmniConstants.OPTION_MAP_CENTER and OPTION_MY_LOCATION, which must differ from these because
     * switch labels must be distinct.
     */
    public static final int SELECT_ADDRESS = 2;
    public static final int SELECT_DEVICE = 3;
    public static final int SELECT_PLACE = 4;
    
    /**
     * Position in the emergency spinner; 0 is the choose row, so position n maps to entry n-1 of
     * the emergency arrays.
     */
    private int emergencyItem = 0;

    /**
     * Slots in lblOpt, txtAddress and devFav, also passed as the tab argument to setupOptions.
     */
    public static final int TAB_BUSINESS = 0;
    public static final int TAB_POI = 1;
    public static final int TAB_DIRECTION_FROM = 2;
    public static final int TAB_DIRECTION_TO = 3;
        
    @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle); 
      
      setContentView(R.layout.search);
              
      mTabHost = getTabHost();
      
      mTabHost.addTab(mTabHost.newTabSpec("tab_address")
			.setIndicator(getString(R.string.menu_search_address),getResources().getDrawable(R.drawable.address))
			.setContent(R.id.tab1));

      mTabHost.addTab(mTabHost.newTabSpec("tab_business")
			.setIndicator(getString(R.string.menu_search_business),getResources().getDrawable(R.drawable.business))
			.setContent(R.id.tab2));

      mTabHost.addTab(mTabHost.newTabSpec("tab_poi")
			.setIndicator(getString(R.string.menu_search_poi),getResources().getDrawable(R.drawable.poi))
			.setContent(R.id.tab3));

      mTabHost.addTab(mTabHost.newTabSpec("tab_directions")
    			.setIndicator(getString(R.string.menu_directions),getResources().getDrawable(R.drawable.direction))
    			.setContent(R.id.tab4));
      
      // A searchMode of -1 means no tab was requested, so the address tab opens.
      mTabHost.setCurrentTab((cfgMgr.searchMode != -1)?cfgMgr.searchMode:ADDRESS_TAB); 
      
      // The arrays must exist before the setup calls below, which fill their slots.
      lblOpt 		= new TextView[4];
      txtAddress 	= new EditText[4];
      devFav 		= new Spinner[4];
      
      // Each setup finds its own widgets by id; only the shared searchOptions, adapter and
      // searchBtn fields are overwritten from one call to the next.
      setAddressTab();
      setBusinessTab();
      setPOITab();
      setDirectionsTab();
      
    }
    
    private void setAddressTab(){
    	txt_address = (EditText)findViewById(R.id.txtAddress);
    	
        searchBtn = (Button)findViewById(R.id.btn_search_tab1);
        searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addressStr = txt_address.getText().toString();
				// Any non-empty text is passed on unchanged and the activity closes at once; empty
				// text shows an error dialog and keeps the screen open.
				if(addressStr != null && addressStr.length() != 0){
					cfgMgr.addressSearch(addressStr, OmniConstants.ADDRESS_MODE);
					finish();
				}
				else{
					cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_invalid_address);
				}
			}
		});        
    }

    private void setBusinessTab(){
    	lblBusiness = (TextView) findViewById(R.id.lblBusiness);
    	txt_business = (EditText) findViewById(R.id.txtBusiness);
    	
    	// EMERGENCIES
    	emerg = (Spinner) this.findViewById(R.id.ddl_emergency);
		// The emergency choice is stored in emergencyItem here, but only the POI tab's search
		// button reads it.
		adapter = ArrayAdapter.createFromResource(
        		this, R.array.options_emergency, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    emerg.setAdapter(adapter);
	    emerg.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				emergencyItem = position;
			}

			public void onNothingSelected(AdapterView parent) {
			  // Do nothing.
			}			
		});	    
    	
    	// NEAR
    	lblOpt[TAB_BUSINESS] = (TextView) this.findViewById(R.id.lblTab2);
    	// Near controls start hidden; setupOptions reveals them when the near spinner picks an
    	// address, device or favorite.
    	lblOpt[TAB_BUSINESS].setVisibility(View.INVISIBLE);
    	txtAddress[TAB_BUSINESS] = (EditText) this.findViewById(R.id.txtTab2);
    	txtAddress[TAB_BUSINESS].setVisibility(View.INVISIBLE);
    	devFav[TAB_BUSINESS] = (Spinner) this.findViewById(R.id.ddlTab2);
    	devFav[TAB_BUSINESS].setVisibility(View.INVISIBLE);
    	    	 
        searchOptions = (Spinner) this.findViewById(R.id.ddlNearTab2);
        adapter = ArrayAdapter.createFromResource(
        		this, R.array.options_search, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchOptions.setAdapter(adapter);
        searchOptions.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// Shares selectedItem with the POI tab, so the value belongs to whichever of the
				// two spinners fired last.
				selectedItem = position;
				setupOptions(position, TAB_BUSINESS);
			}

			public void onNothingSelected(AdapterView parent) {
			  // Do nothing.
			}			
		});	    
        
    	searchBtn = (Button)findViewById(R.id.btn_search_tab2);
        searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reset here because the POI tab sets the flag to true for emergency searches.
				cfgMgr.isEmergency = false;
				addressStr = txt_business.getText().toString();
				if(addressStr != null && addressStr.length() != 0){
					// Passes when the near option needs no typed address or the address box has
					// text; for example, SELECT_ADDRESS with an empty box shows the
					// invalid-address dialog.
					if(selectedItem != SELECT_ADDRESS || txtAddress[TAB_BUSINESS].getText().toString().length() != 0 ){
						// For a typed address nearStr is replaced by the text; otherwise it keeps
						// the "lat,lng" set by setupOptions or by a device or favorite pick.
						nearStr = (selectedItem == SELECT_ADDRESS)?txtAddress[TAB_BUSINESS].getText().toString():nearStr;
						cfgMgr.businessSearch(addressStr, nearStr);
						finish();
					}
					else{
						cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_invalid_address);
					}
				}
				else{
					cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_invalid_business);
				}
			}
		});        
    	
    }

    private void setPOITab(){
    	lblOpt[TAB_POI] = (TextView) this.findViewById(R.id.lblTab3);
    	txtAddress[TAB_POI] = (EditText) this.findViewById(R.id.txtTab3);
    	devFav[TAB_POI] = (Spinner) this.findViewById(R.id.ddlTab3);	    
    	
    	lblOpt[TAB_POI].setVisibility(View.INVISIBLE);
    	txtAddress[TAB_POI].setVisibility(View.INVISIBLE);
    	devFav[TAB_POI].setVisibility(View.INVISIBLE);
    	
        searchOptions = (Spinner) this.findViewById(R.id.ddlNearTab3);
        adapter = ArrayAdapter.createFromResource(
        		this, R.array.options_search, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchOptions.setAdapter(adapter);
        searchOptions.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				selectedItem = position;
				setupOptions(position, TAB_POI);
			}

			public void onNothingSelected(AdapterView parent) {
			  // Do nothing.
			}			
		});	    
        
    	searchBtn = (Button)findViewById(R.id.btn_search_tab3);
        searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same gate as the business tab, read through the shared selectedItem.
				if(selectedItem != SELECT_ADDRESS || txtAddress[TAB_POI].getText().toString().length() != 0 ){
					// A typed address goes to poiSearch, and the emergency choice is ignored.
					if(selectedItem == SELECT_ADDRESS){
						cfgMgr.isEmergency = false;
						cfgMgr.poiSearch(txtAddress[TAB_POI].getText().toString());
					}
					else if(emergencyItem == 0){
						// Position 0 is the "choose" row and names no kind of place.
						cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_choose_option);
						return;
					}
					else{
						// Example: emergencyItem 3 uses entry 2 of EMERGENCIES_SEARCH and
						// EMERGSYMBOL, and the search is centred on the raw lat and lng fields
						// rather than the df-formatted nearStr.
						cfgMgr.isEmergency = true;
						addressStr = OmniConstants.EMERGENCIES_SEARCH[emergencyItem-1];
						cfgMgr.emergSymbol = OmniConstants.EMERGSYMBOL[emergencyItem-1];
						cfgMgr.businessSearch(addressStr, lat+","+lng);
					}
					// Reached by both successful branches; the return above keeps the screen open
					// in the choose-row case.
					finish();
				}
				else{
					cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_invalid_address);
				}
			}
		});        
    	
    }

    private void setDirectionsTab(){
    	// Seeds nearStr and nearStr1 with the map center before any spinner fires, so a side the
    	// user never touches still has a value.
    	setDefaultValue();
    	// FROM
    	lblOpt[TAB_DIRECTION_FROM] = (TextView) this.findViewById(R.id.lblTab3);
    	txtAddress[TAB_DIRECTION_FROM] = (EditText) this.findViewById(R.id.txtTab41);
    	devFav[TAB_DIRECTION_FROM] = (Spinner) this.findViewById(R.id.ddlTab41);
    	lblOpt[TAB_DIRECTION_FROM].setVisibility(View.INVISIBLE);
    	txtAddress[TAB_DIRECTION_FROM].setVisibility(View.INVISIBLE);
    	devFav[TAB_DIRECTION_FROM].setVisibility(View.INVISIBLE);
        searchOptions = (Spinner) this.findViewById(R.id.ddlNearTab41);
        adapter = ArrayAdapter.createFromResource(
        		this, R.array.options_search, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchOptions.setAdapter(adapter);
        searchOptions.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				selectedItem1 = position;
				setupOptions(position, TAB_DIRECTION_FROM);
				// setupOptions writes nearStr for map center and my location, so it is copied here
				// as the FROM value; this write also changes the value the TO side reads, and a
				// later device or favorite pick writes nearStr1 directly.
				nearStr1 = nearStr;
			}
			public void onNothingSelected(AdapterView parent) {}			
		});
        
    	if(cfgMgr.fromToMode == OmniConstants.FROM_MODE){
    		// This must follow the line that points searchOptions at the FROM spinner;
    		// setInitialValue selects on whatever spinner that field holds at the time.
    		setInitialValue();
    		// Set directly so the button sees the restored option even if the user never touches
    		// the spinner.
    		selectedItem1 = cfgMgr.selectMode;
   			if(cfgMgr.selectMode == SELECT_ADDRESS){
    			// Restores the typed address from cfgMgr.place, which must be non-null when
    			// selectMode is SELECT_ADDRESS.
    			txtAddress[TAB_DIRECTION_FROM].setText(cfgMgr.place.address.toString());
    			
   			}
   			else{
   				// The device or favorite spinner gets its list only when setupOptions runs for
   				// SELECT_DEVICE or SELECT_PLACE, and that step applies devFavIndex again.
   				devFav[TAB_DIRECTION_FROM].setSelection(cfgMgr.devFavIndex);
   			}
    	}   
    	// TO
    	lblOpt[TAB_DIRECTION_TO] = (TextView) this.findViewById(R.id.lblTab3);
    	txtAddress[TAB_DIRECTION_TO] = (EditText) this.findViewById(R.id.txtTab42);
    	devFav[TAB_DIRECTION_TO] = (Spinner) this.findViewById(R.id.ddlTab42);
    	lblOpt[TAB_DIRECTION_TO].setVisibility(View.INVISIBLE);
    	txtAddress[TAB_DIRECTION_TO].setVisibility(View.INVISIBLE);
    	devFav[TAB_DIRECTION_TO].setVisibility(View.INVISIBLE);    	
        // From here on the field points at the TO spinner, so the setInitialValue call below
        // selects on it.
        searchOptions = (Spinner) this.findViewById(R.id.ddlNearTab42);
        adapter = ArrayAdapter.createFromResource(
        		this, R.array.options_search, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchOptions.setAdapter(adapter);
        searchOptions.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				selectedItem2 = position;
				setupOptions(position, TAB_DIRECTION_TO);
			}
			public void onNothingSelected(AdapterView parent) {}			
		});
    	// FROM_MODE restores the FROM side and TO_MODE the TO side; any other value leaves both at
    	// their defaults.
    	if(cfgMgr.fromToMode == OmniConstants.TO_MODE){
    		setInitialValue();
    		selectedItem2 = cfgMgr.selectMode;
   			if(cfgMgr.selectMode == SELECT_ADDRESS){
    			txtAddress[TAB_DIRECTION_TO].setText(cfgMgr.place.address.toString());
   			}
   			else{
   				devFav[TAB_DIRECTION_TO].setSelection(cfgMgr.devFavIndex);
   			}
    	}   
    	
    	// TRANSPORTATION
        method = (Spinner) this.findViewById(R.id.ddl_method);
        adapter = ArrayAdapter.createFromResource(
        	this, R.array.options_methods, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        method.setAdapter(adapter);
        method.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
 				// DIRECTIONS_CMDS is indexed by spinner position, so its order must match the
 				// options_methods array; the chosen fragment is appended to the directions URL.
 				cfgMgr.method = OmniConstants.DIRECTIONS_CMDS[position];
			}

			public void onNothingSelected(AdapterView parent) {
			  // Do nothing.
			}			
		});	     	
    	
       	searchBtn = (Button)findViewById(R.id.btn_search_tab4);
        searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each side passes when it is not in typed-address mode or its box has text; both
				// failures show the same dialog.
				if(selectedItem1 != SELECT_ADDRESS || txtAddress[TAB_DIRECTION_FROM].getText().toString().length() != 0 ){
					if(selectedItem2 != SELECT_ADDRESS || txtAddress[TAB_DIRECTION_TO].getText().toString().length() != 0 ){
						String from;
						String to;
						// Sides not in address mode use the stored coordinates: nearStr1 for FROM
						// and nearStr for TO.
						if(selectedItem1 == SELECT_ADDRESS)
		    				from = txtAddress[TAB_DIRECTION_FROM].getText().toString();
		    			else
		    				from = nearStr1;
		    			if(selectedItem2 == SELECT_ADDRESS)
		    				to = txtAddress[TAB_DIRECTION_TO].getText().toString();
		    			else{
		    				to = nearStr;
		    			}
						
						Logger.log(TAG, "> setDirectionsTab - from: "+from+" -> to: "+to);
						
						// URL layout: map base, from marker, encoded from, to marker, encoded to,
						// then the language, travel-method and units fragments from ConfigManager.
						Intent intent = new Intent(Intent.ACTION_VIEW,
		                    Uri.parse(OmniConstants.GOOGLE_MAP_URL + OmniConstants.GOOGLE_MAP_FROM + OmniUtils.encodeAddress(from) + OmniConstants.GOOGLE_MAP_TO + OmniUtils.encodeAddress(to)+cfgMgr.lang+cfgMgr.method+cfgMgr.units));
						// The activity is not finished, so the form keeps its values when the user
						// comes back.
						startActivity(intent);
					}
					else{
						cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_invalid_address);
					}
				}
				else{
					cfgMgr.showDialog(SearchActivity.this, R.string.label_valid_error, R.string.label_invalid_address);
				}
			}
		});        
    	
    }
    
    /**
     * Shows the controls that match near option position in the given slot and records the point
     * it stands for; address mode records nothing, because its text is read when a search button
     * is pressed.
     */
    private void setupOptions(int position, int tab){
			switch(position){
				case OmniConstants.OPTION_MAP_CENTER:
					lblOpt[tab].setVisibility(View.INVISIBLE);
					txtAddress[tab].setVisibility(View.INVISIBLE);
					devFav[tab].setVisibility(View.INVISIBLE);
					// Map center comes in microdegrees; dividing by 1e6 gives degrees, so 40500000
					// becomes 40.5.
					lat = cfgMgr.getMapView().getMapCenter().getLatitudeE6() / 1e6;
	    			lng = cfgMgr.getMapView().getMapCenter().getLongitudeE6() / 1e6 ;
	    			nearStr = df.format(lat)+","+df.format(lng);
					break;
				case OmniConstants.OPTION_MY_LOCATION:
					lblOpt[tab].setVisibility(View.INVISIBLE);
					txtAddress[tab].setVisibility(View.INVISIBLE);
					devFav[tab].setVisibility(View.INVISIBLE);
					// Without a last fix, lat, lng and nearStr keep their earlier values.
					if(cfgMgr.lastLoc != null){
						lat = cfgMgr.lastLoc.getLatitude();
		    			lng = cfgMgr.lastLoc.getLongitude();
		    			nearStr = df.format(lat)+","+df.format(lng);
					}
				    break;
				case SELECT_ADDRESS:
					devFav[tab].setVisibility(View.INVISIBLE);
					lblOpt[tab].setVisibility(View.VISIBLE);
					txtAddress[tab].setVisibility(View.VISIBLE);
					lblOpt[tab].setText(getString(R.string.lbl_address));
					break;
				case SELECT_DEVICE:
					txtAddress[tab].setVisibility(View.INVISIBLE);
					lblOpt[tab].setVisibility(View.VISIBLE);
					lblOpt[tab].setText(getString(R.string.key_devices));
					devFav[tab].setVisibility(View.VISIBLE);
					// A missing or empty device list yields one placeholder row, which the pick
					// listener below ignores.
					if(cfgMgr.devices == null || cfgMgr.devices.size() == 0){
						arrayStr = new String[]{getString(R.string.label_empty_list)};
					}else{
						arrayStr = new String[cfgMgr.devices.size()];
						for(int i=0; i<arrayStr.length; i++){
							Device dev = cfgMgr.devices.get(i);
							// Row label is the name and id joined by " - ", and row i matches
							// devices.get(i).
							arrayStr[i] = dev.name + " - " + dev.id;
						}
					}
					
					adapter = new ArrayAdapter<CharSequence>(SearchActivity.this, android.R.layout.simple_spinner_item, arrayStr);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					devFav[tab].setAdapter(adapter);
					devFav[tab].setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView parent, View v, int position, long id) {
							// Guards the placeholder row: with no devices, position 0 must not
							// index the list.
							if(cfgMgr.devices != null && cfgMgr.devices.size() != 0){
								Device dev = cfgMgr.devices.get(position);
								lat = dev.lat;
								lng = dev.lng;
								// Device coordinates are joined with plain double-to-string
								// conversion, not df. A pick on the FROM side is the from value.
								if(tab == TAB_DIRECTION_FROM) nearStr1 = lat+","+lng; else nearStr = lat+","+lng;
							}
						}	
						public void onNothingSelected(AdapterView parent) {}
					});
					// Reapplies the restored index once the spinner has its list, skipping 0
					// because that is already a spinner's default; the target side comes from
					// fromToMode, not from the tab argument.
					if(cfgMgr.devFavIndex != 0){
						if(cfgMgr.fromToMode == OmniConstants.FROM_MODE)
							devFav[TAB_DIRECTION_FROM].setSelection(cfgMgr.devFavIndex);
						else
							devFav[TAB_DIRECTION_TO].setSelection(cfgMgr.devFavIndex);
					}	
					break;
				case SELECT_PLACE:
					txtAddress[tab].setVisibility(View.INVISIBLE);
					lblOpt[tab].setVisibility(View.VISIBLE);
					lblOpt[tab].setText(getString(R.string.key_favorites));
					devFav[tab].setVisibility(View.VISIBLE);
					// Same placeholder rule as the device list; these rows hold only favorite
					// names.
					if(cfgMgr.favorites == null || cfgMgr.favorites.size() == 0){
						arrayStr = new String[]{getString(R.string.label_empty_list)};
					}else{
						arrayStr = new String[cfgMgr.favorites.size()];
						for(int i=0; i<arrayStr.length; i++){
							arrayStr[i] = cfgMgr.favorites.get(i).name;
						}
					}
					
					adapter = new ArrayAdapter<CharSequence>(SearchActivity.this, android.R.layout.simple_spinner_item, arrayStr);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					devFav[tab].setAdapter(adapter);
					devFav[tab].setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView parent, View v, int position, long id) {
							if(cfgMgr.favorites != null && cfgMgr.favorites.size() != 0){
								Place place = cfgMgr.favorites.get(position);
								lat = place.lat;
								lng = place.lng;
								// Favorite coordinates are joined without df, the same way device
								// coordinates are.
								if(tab == TAB_DIRECTION_FROM) nearStr1 = lat+","+lng; else nearStr = lat+","+lng;
							}
						}	
						public void onNothingSelected(AdapterView parent) {}
					});
					if(cfgMgr.devFavIndex != 0){
						if(cfgMgr.fromToMode == OmniConstants.FROM_MODE)
							devFav[TAB_DIRECTION_FROM].setSelection(cfgMgr.devFavIndex);
						else
							devFav[TAB_DIRECTION_TO].setSelection(cfgMgr.devFavIndex);
					}
					
					break;
			}
		
    }

    /**
     * Selects the restored option on whatever spinner searchOptions holds, then sets nearStr to
     * the point named by mapMode and devFavIndex; a missing list gives "0.0,0.0".
     */
    private void setInitialValue(){
    	searchOptions.setSelection(cfgMgr.selectMode);
    	OmniPoint p;
		switch(cfgMgr.mapMode){
			case OmniConstants.ADDRESS_MODE:
				if(cfgMgr.place == null)
					p = new OmniPoint(0.0,0.0);
				else
					p=cfgMgr.place;
				break;
			case OmniConstants.DEVICES_MODE:
				if(cfgMgr.devices == null)
					p = new OmniPoint(0.0,0.0);
				else{
					// devFavIndex is taken as a position in this list.
					p = cfgMgr.devices.get(cfgMgr.devFavIndex);
				}
				break;
			case OmniConstants.FAVORITE_MODE:
				if(cfgMgr.favorites == null)
					p = new OmniPoint(0.0,0.0);
				else{
					p = cfgMgr.favorites.get(cfgMgr.devFavIndex);
				}
				break;
			// Any other mapMode reads the point from the business results.
			default:
				if(cfgMgr.businesses == null)
					p = new OmniPoint(0.0,0.0);
				else{
					p = cfgMgr.businesses.get(cfgMgr.devFavIndex);
				}
		}
		// Plain double concatenation, so 40.5 and -3.7 give "40.5,-3.7".
		nearStr = p.lat + ","+ p.lng;    	
    }
    
    private void setDefaultValue(){
    	// Microdegrees to degrees without df, so 40500000 and -3700000 give "40.5,-3.7".
    	nearStr = (cfgMgr.center.getLatitudeE6()/1e6) + ","+ (cfgMgr.center.getLongitudeE6()/1e6);
    	nearStr1 = nearStr;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returns the superclass result, so whether the menu is shown follows the base class.
    	boolean supRetVal = super.onCreateOptionsMenu(menu);
    	
    	// String resource ids double as menu item ids, and onOptionsItemSelected matches on them.
    	menu.add(0, R.string.menu_back, 0, R.string.menu_back)
			.setIcon(R.drawable.back).setAlphabeticShortcut('B');
    	
    	menu.add(0, R.string.menu_help, 0, R.string.menu_help)
			.setIcon(R.drawable.help).setAlphabeticShortcut('H');
    	
    	return supRetVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
				
		switch(item.getItemId()){
			case R.string.menu_help:
				// Sets the help topic in the shared config before HelpActivity starts.
				cfgMgr.helpFlag = OmniConstants.HELP_SEARCH;
				Intent intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				break;
			case R.string.menu_back:
				finish();
				break;
			default:
				// Unknown items return false so that other handlers can process them.
				result = false;
		}
  	
	  return result;
	}	
    
}
