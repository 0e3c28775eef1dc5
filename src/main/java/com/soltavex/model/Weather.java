/*
 * A plain holder for one forecast row; every value, temperatures included, is kept as text.
 */
package com.soltavex.model;

/**
 * One row of a forecast: the current conditions ("Now") or one day.
 */
public class Weather {

	public String day;
	public String condition;
	public String max;
	public String min;
	public String unit;
	public String img;
	public String wind;
	public String hum;
}
