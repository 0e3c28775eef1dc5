/*
 * Carries one request for HttpSender, with its flags and the Device, Friend or Uri it concerns;
 * toString gives the full request text.
 */
package com.soltavex.model;

import android.net.Uri;

/**
 * A request for HttpSender: url + data is sent. A message with an id resends the buffered
 * out-of-coverage row of that id.
 */
public class HttpMessage {

	public String url;
	public String data;
	public boolean isResponse;
	public boolean isStore;
	public boolean occMode;
	public long id;
	public int imageMode;
	public Uri uri;
	public Device device;
	public Friend friend;
	
	public HttpMessage(String url, String data, boolean isResponse, long id) {
		this.url = url;
		this.data = data;
		this.isResponse = isResponse;
		this.id = id;
		// Any positive id marks a resend of that buffered row, e.g. id 7 resends row 7; an id of
		// zero means a new request.
		this.occMode = id > 0;
	}
	
	public String toString() {
		return url + data;
	}
}
