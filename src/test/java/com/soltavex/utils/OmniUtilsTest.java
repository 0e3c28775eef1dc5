/*
 * Unit tests for OmniUtils' static helpers, run under Robolectric so drawable ids resolve. They
 * cover URL encoding of addresses and free text, numeric and country-code checks, and the mapping
 * of bearings and weather names to compass labels and drawables.
 */
package com.soltavex.utils;

import static org.junit.Assert.*;

import com.soltavex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encoding and validation rules that requests and settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class OmniUtilsTest {

	@Test
	public void addressesAreEncodedForUrlsOnceOnly() {
		// Trims the outer spaces and writes inner spaces as '+'. Encoding again gives the same
		// string, so an already encoded '+' is not escaped a second time.
		assertEquals("350+5th+Ave,+New+York", OmniUtils.encodeAddress(" 350 5th Ave, New York "));
		assertEquals("350+5th+Ave,+New+York", OmniUtils.encodeAddress(OmniUtils.encodeAddress("350 5th Ave, New York")));
		// Non-ASCII text becomes UTF-8 percent escapes, and '&' becomes %26.
		assertEquals("Caf%C3%A9+%26+Bar", OmniUtils.encodeAddress("Café & Bar"));
		assertEquals("disk+full+%26+more", OmniUtils.encodeData("disk full & more"));
		// null encodes to an empty string instead of throwing.
		assertEquals("", OmniUtils.encodeData(null));
	}

	@Test
	public void numbersAndCountryCodes() {
		assertTrue(OmniUtils.isNumeric("0123456789"));
		// isNumeric needs at least one character, and all must be digits, so a sign or a letter
		// fails.
		assertFalse(OmniUtils.isNumeric(""));
		assertFalse(OmniUtils.isNumeric("-5"));
		assertFalse(OmniUtils.isNumeric("12a"));
		assertTrue(OmniUtils.isCCValid("1"));
		assertTrue(OmniUtils.isCCValid("1242"));
		assertTrue(OmniUtils.isCCValid("998"));
		// isCCValid accepts only known codes, not every number: 998 passes but 999 and an
		// eleven-digit value fail.
		assertFalse(OmniUtils.isCCValid("999"));
		assertFalse(OmniUtils.isCCValid("99999999999"));
	}

	@Test
	public void bearingsMapToEightCompassSectors() {
		assertEquals("N", OmniUtils.getHeading(0));
		// Bearings fall into eight 45° sectors centred on each point, so 359 is N and 100 is E.
		// Negative and larger values are wrapped: -90 gives W, and 720 gives the N icon.
		assertEquals("N", OmniUtils.getHeading(359));
		assertEquals("NE", OmniUtils.getHeading(45));
		assertEquals("E", OmniUtils.getHeading(100));
		assertEquals("W", OmniUtils.getHeading(-90));
		assertEquals(R.drawable.sw, OmniUtils.getDirIcon(225));
		assertEquals(R.drawable.n, OmniUtils.getDirIcon(720));
		assertEquals(R.drawable.w_partly_cloudy, OmniUtils.getImageID("partly_cloudy"));
		// An unknown condition name falls back to the generic weather drawable.
		assertEquals(R.drawable.weather, OmniUtils.getImageID("volcano"));
	}
}
