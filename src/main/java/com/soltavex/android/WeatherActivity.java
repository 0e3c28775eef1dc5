/*
 * Shows the weather list held in ConfigManager.weathers, one inflated row per entry. On creation
 * the activity registers itself as cfgMgr.weatherList and exposes a Handler whose every message
 * rebuilds the list adapter, so other code can post to it once new data is stored. On destroy it
 * unregisters itself only if it is still the registered instance. Rows for the entry whose day is
 * "Now" show wind, humidity and a unit suffix; other rows show day, condition and minimum and
 * maximum temperatures.
 */
package com.soltavex.android;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.Weather;
import com.soltavex.utils.Logger;
import com.soltavex.utils.OmniUtils;

public class WeatherActivity extends ListActivity {

	private static final String TAG = "WeatherActivity";
	
	private ConfigManager cfgMgr = ConfigManager.getInstance();

	TextView selection;
	
	/**
	 * Any message posted to this handler runs updateList on the handler's thread, whatever its
	 * contents.
	 */
	public Handler handler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.log(TAG, "> onCreate");
		setContentView(R.layout.list);
		// Registers this screen in the shared manager so code holding the ConfigManager can reach
		// it; onDestroy undoes this.
		cfgMgr.weatherList = this;
		
		registerForContextMenu(getListView());
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				updateList();
			}
		};
		
		// When no weather data is loaded yet, the list stays empty until a handler message
		// triggers updateList.
		if(cfgMgr.weathers != null) {
			updateList();
		}
	}

	/**
	 * Replaces the adapter with a new one built from the current cfgMgr.weathers; any Throwable is
	 * logged and swallowed, so a failure leaves the previous list in place.
	 */
	public void updateList() {
		Logger.log(TAG, ">> updateList");
		try {
			setListAdapter(new WeatherAdapter(this));
			selection=(TextView)findViewById(R.id.selection);
		} catch(Throwable e) {
			Logger.log(TAG, ">> updateList - exception:" + e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, R.string.menu_back, 0, R.string.menu_back).setIcon(R.drawable.back).setAlphabeticShortcut('B');
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.string.menu_back: finish(); break;
		}
		// Always returns false, even after Back has finished the activity.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(TAG, "> onDestroy");
		// Clears the registration only if it still points here, so a newer instance that
		// registered later is not unset.
		if (cfgMgr.weatherList == this) cfgMgr.weatherList = null;
		super.onDestroy();
	}
	
	/**
	 * Adapter backed directly by the shared cfgMgr.weathers list; getView reads entries from that
	 * list by position.
	 */
	class WeatherAdapter extends ArrayAdapter {
		Activity context;

		WeatherAdapter(Activity context) {
			super(context, R.layout.weather, cfgMgr.weathers);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			try {
				LayoutInflater inflater=context.getLayoutInflater();
				// A new row is inflated on every call; convertView is not reused.
				row=inflater.inflate(R.layout.weather, null);

				Weather weather = cfgMgr.weathers.get(position);

				TextView label=(TextView)row.findViewById(R.id.txt_day_of_week);
				ImageView icon = (ImageView)row.findViewById(R.id.icon_weather_cond);

				// With exactly one entry, the row shows only the empty-list label and the
				// temperature fields are left unset.
				if(cfgMgr.weathers.size() == 1) {
					label.setText(R.string.label_empty_list);
				} else {
					// The "Now" entry matches case-insensitively and gets a taller row, 115
					// against 70, holding weatherStr, wind and condition.
					if("Now".equalsIgnoreCase(weather.day)) {
						label.setText(cfgMgr.weatherStr + "\n" + weather.wind + "\n" + weather.condition);
						label.setTextSize(14);
						label.setHeight(115);
					} else {
						label.setText(weather.day + "\n" + weather.condition);
						label.setHeight(70);
					}

					TextView maxLabel=(TextView)row.findViewById(R.id.txt_max_temp);
					// The max value gets a unit suffix only on the "Now" row; unit "0" means F,
					// anything else C, so a max of 72 with unit "0" shows "72F", while other rows
					// show the bare value.
					String maxUnit = !"Now".equalsIgnoreCase(weather.day) ? "" : ("0".equals(weather.unit) ? "F" : "C");
					maxLabel.setText(weather.max + maxUnit);

					label=(TextView)row.findViewById(R.id.txt_min_temp);
					// On the "Now" row the min column shows humidity, paired with "%" in the unit
					// column below.
					if("Now".equalsIgnoreCase(weather.day)) {
						label.setText(weather.hum);
					} else {
						label.setText(weather.min);
					}

					label=(TextView)row.findViewById(R.id.txt_unit_temp);
					if("Now".equalsIgnoreCase(weather.day)) {
						label.setText("%");
					} else {
						label.setText("0".equals(weather.unit)?"F":"C");
					}

					// The icon is set only when img is non-null, mapped to a drawable by
					// OmniUtils.getImageID.
					if(weather.img != null) {
						icon.setImageResource(OmniUtils.getImageID(weather.img));
					}
				}
			} catch(Throwable e) {
				Logger.log(TAG, ">> getView - exception:" + e);
			}
			// Returns null if inflation itself threw, since row is assigned only after inflate
			// succeeds.
			return row;
		}
	}
}
