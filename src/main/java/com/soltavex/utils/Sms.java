/*
 * Lazily picks one of two SMS implementations by platform SDK level, loads it by class name
 * through reflection and caches it in a static field, so later calls return the same object.
 * Callers get the instance first, then send or receive through the abstract methods.
 */
package com.soltavex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class Sms 
{
	private static Sms sInstance;

    public static Sms getInstance() 
    {
        if (sInstance == null) 
        {
            String className;
           
            // Pick the implementation matching the platform SDK level
            if (Integer.parseInt(Build.VERSION.SDK) <= 4) 
            {
                className = "com.soltavex.utils.SmsSdk3_4";
            } 
            else 
            {
                className = "com.soltavex.utils.SmsSdk5";
            }

            try 
            {
                // Loading by name means only the chosen class is ever loaded.
                Class<? extends Sms> clazz = Class.forName(className).asSubclass(Sms.class);
                sInstance = clazz.newInstance();
            } 
            catch (Exception e) 
            {
                // Any lookup or construction failure surfaces as an unchecked exception, and
                // sInstance stays null so the next call tries again.
                throw new IllegalStateException(e);
            }
        }

        return sInstance;
    }
    
    public abstract void sendSMS(Context context, String phoneNumber, String message);
    public abstract void sendSMS(String phoneNumber, String message);
    public abstract String receiveSMS(Context context, Intent intent);
}
