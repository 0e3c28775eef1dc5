/*
 * Sends and receives text messages through the platform SmsManager. Both send methods send one
 * text with no service centre and no sent or delivery intents, so no send status comes back, and
 * the Context overload doesn't use its context. Receiving joins the bodies of all the message
 * parts in the intent, in the order they are returned.
 */
package com.soltavex.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

/**
 * Sms for SDK 5 and later, through the platform's SmsManager. Sms.getInstance loads it by name.
 */
public class SmsSdk5 extends Sms 
{
	private static final String TAG = "SmsSdk5";
	
	@Override
	public void sendSMS(Context context, String phoneNumber, String message) 
	{
		sendSMS(phoneNumber, message);
	}
	
	@Override
	public void sendSMS(String phoneNumber, String message) 
	{
		Logger.log(TAG, "> sendSMS - to: " + phoneNumber);
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
	}
	
	@Override
	public String receiveSMS(Context context, Intent intent) 
	{
		StringBuilder body = new StringBuilder();
		for (SmsMessage msg : Telephony.Sms.Intents.getMessagesFromIntent(intent)) 
		{
			body.append(msg.getMessageBody());
		}
		return body.toString();
	}
}
