/*
 * Broadcast receiver whose only action, for any delivered intent, is to write an error-level log
 * entry reading onReceive.
 */
package com.soltavex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatingAlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "RepeatingAlarmReceiver";
	  
	@Override
    public void onReceive(Context context, Intent intent) 
    {
       Logger.error(TAG, "onReceive");
    }
}
