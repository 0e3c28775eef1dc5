/*
 * Static helpers that URL-encode request values, check phone input, and map bearings and weather
 * keys to text and drawable ids. The lookup arrays come in pairs: HEADINGS and DIR_ICONS both list
 * eight compass points clockwise from north, indexed by sector(), and WEATHER_KEYS[i] matches
 * WEATHER_ICONS[i]. An entry must therefore be added or moved in both arrays of a pair together.
 */
package com.soltavex.utils;

import com.soltavex.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encoding, validation and icon helpers shared by the screens.
 */
public class OmniUtils {

	private static final String[] HEADINGS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private static final int[] DIR_ICONS = { R.drawable.n, R.drawable.ne, R.drawable.e, R.drawable.se,
											 R.drawable.s, R.drawable.sw, R.drawable.w, R.drawable.nw };
	private static final String[] WEATHER_KEYS = { "sunny", "mostly_sunny", "partly_sunny", "partly_cloudy",
												   "mostly_cloudy", "cloudy", "fog", "haze", "light_rain",
												   "showers", "scattered_showers", "snow", "storm", "storms" };
	private static final int[] WEATHER_ICONS = { R.drawable.w_sunny, R.drawable.w_mostly_sunny, R.drawable.w_partly_sunny,
												 R.drawable.w_partly_cloudy, R.drawable.w_mostly_cloudy, R.drawable.w_cloudy,
												 R.drawable.w_fog, R.drawable.w_haze, R.drawable.w_light_rain,
												 R.drawable.w_showers, R.drawable.w_scattered_showers, R.drawable.w_snow,
												 R.drawable.w_storm, R.drawable.w_storms };
	
	/**
	 * URL-encodes a query value, e.g. "low battery" becomes "low+battery"
	 */
	public static String encodeData(String data) {
		// Null becomes an empty string, so callers can append the result to a URL without checking
		// first.
		if (data == null) return "";
		try {
			return URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If the UTF-8 charset can't be found, the value is passed through unencoded.
			return data;
		}
	}
	
	/**
	 * URL-encodes a name without its surrounding blanks
	 */
	public static String encodeName(String name) {
		return encodeData(name == null ? null : name.trim());
	}
	
	/**
	 * Encodes an address the way map URLs carry it: blanks become '+', letters, digits and
	 * "-_.,+" stay, anything else is %-escaped. Encoding it twice gives the same text.
	 */
	public static String encodeAddress(String address) {
		if (address == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char ch : address.trim().toCharArray()) {
			if (ch == ' ') sb.append('+');
			else if (Character.isLetterOrDigit(ch) && ch < 128 || "-_.,+".indexOf(ch) >= 0) sb.append(ch);
			else sb.append(encodeData(String.valueOf(ch)));
		}
		return sb.toString();
	}
	
	/**
	 * True for a non-empty string of digits only
	 */
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) return false;
		for (char ch : s.toCharArray()) {
			// Only ASCII digits pass, so a sign, a decimal point or a blank makes the result
			// false.
			if (ch < '0' || ch > '9') return false;
		}
		return true;
	}
	
	/**
	 * True when the country calling code is one of OmniConstants.COUNTRY_CODES
	 */
	public static boolean isCCValid(String cc) {
		try {
			// A null or non-numeric code throws NumberFormatException here; it is logged and the
			// method returns false.
			int code = Integer.parseInt(cc);
			for (int c : OmniConstants.COUNTRY_CODES) {
				if (c == code) return true;
			}
		} catch (NumberFormatException e) {
			Logger.log("OmniUtils", "> isCCValid - not a number: " + cc);
		}
		return false;
	}
	
	/**
	 * Compass text of a bearing in degrees, e.g. 100 gives "E"
	 */
	public static String getHeading(double bearing) {
		return HEADINGS[sector(bearing)];
	}
	
	/**
	 * Arrow marker of a bearing in degrees, e.g. 100 gives R.drawable.e
	 */
	public static int getDirIcon(int bearing) {
		return DIR_ICONS[sector(bearing)];
	}
	
	/**
	 * Icon of a weather condition key such as "partly_cloudy"; the plain weather icon if unknown
	 */
	public static int getImageID(String img) {
		for (int i = 0; i < WEATHER_KEYS.length; i++) {
			// equalsIgnoreCase is false for null, so a missing key falls through to the default
			// icon.
			if (WEATHER_KEYS[i].equalsIgnoreCase(img)) return WEATHER_ICONS[i];
		}
		return R.drawable.weather;
	}
	
	// one of 8 sectors of 45 degrees, sector 0 centred on north
	private static int sector(double bearing) {
		// Brings any bearing, negative ones included, into 0..360 and rounds it to the nearest
		// 45-degree step; e.g. -10 becomes 350, 350/45 ≈ 7.78 rounds to 8, and % 8 wraps that to
		// sector 0, N.
		double b = ((bearing % 360) + 360) % 360;
		return (int)Math.round(b / 45) % 8;
	}
}
