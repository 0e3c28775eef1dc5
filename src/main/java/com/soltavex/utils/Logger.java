/*
 * Static wrappers around android.util.Log, gated by isDebug. error also reports each message
 * remotely: it builds a GET URL from ConfigManager's country code, phone number and account ID
 * plus the encoded message, then queues it on the HttpSender.
 */
package com.soltavex.utils;

import android.util.Log;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.HttpMessage;

import java.util.Date;

public class Logger {

	static Date now;
	/**
	 * Must be assigned before error is called, because error dereferences it without a check.
	 */
	public static ConfigManager cfgMgr;
	private static boolean isDebug = true;
	
	public static synchronized void log(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}
	
	public static synchronized void verbose(String tag, String msg) {
		if (isDebug)
			Log.v(tag, msg);
	}
	
	/**
	 * Reports the error to the log server and logs it locally
	 * @param tag
	 * @param msg
	 */
	public static synchronized void error(String tag, String msg) {
		now = new Date();
		String url = "http://log-server.example/gTraker/log?type=A&amode=T&platform=android&ver=1.11&coco=" +
				cfgMgr.countryCode + 
				"&dev=" + cfgMgr.phoneNumber +
				"&account=" + cfgMgr.accountID +
				"&tag="+ tag + 
				"&msg=" + OmniUtils.encodeData(msg);
		
		// The report goes through enqueue, so it is dropped while no account is active.
		cfgMgr.httpSender.enqueue(new HttpMessage(url, "", false, 0L));
		
		if (isDebug)
			Log.e(tag, msg);
	}
}
