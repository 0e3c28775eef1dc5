/*
 * Holds the four parts of an address and prints them as comma-separated text, dropping missing
 * parts so that no stray separators appear.
 */
package com.soltavex.model;

/**
 * A postal address.
 */
public class OmniAddress {

	public String street = "";
	public String city = "";
	public String state = "";
	public String country = "";
	
	public OmniAddress(String street, String city, String state, String country) {
		this.street = street;
		this.city = city;
		this.state = state;
		this.country = country;
	}
	
	/**
	 * The whole address, e.g. "350 5th Ave, New York, NY, USA"; empty parts are left out.
	 */
	public String toString() {
		return join(street, city, state, country);
	}
	
	/**
	 * The place only, e.g. "New York, NY", as the weather screen names it.
	 */
	public String toPString() {
		return join(city, state);
	}
	
	/**
	 * A part is skipped when it is null or empty, and ", " is written only once something comes
	 * before it; e.g. ("", "city", null, "country") gives "city, country".
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.length() == 0) continue;
			if (sb.length() > 0) sb.append(", ");
			sb.append(part);
		}
		return sb.toString();
	}
}
