/*
 * Background thread that runs only if the map mode is tracking mode when it starts, then calls
 * updateDeviceTracking whenever the semaphore flag is set, until running is cleared. The device
 * field must be set before start.
 */
package com.soltavex.utils;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.Device;

public class TrackingPoller extends Thread 
{
	private static final String TAG = "TrackingPoller";
	private ConfigManager cfgMgr;
	public volatile boolean running = true;
	public Device device;
	
	public TrackingPoller(ConfigManager cfgMgr)
	{
		this.cfgMgr = cfgMgr; 
	}
	
    @Override
    public void run()  
    {  
    	if(cfgMgr.mapMode == OmniConstants.TRACKING_MODE)
    	{
    		while(running)
    		{
    			if(cfgMgr.semaphore)
    			{
    				cfgMgr.updateDeviceTracking();
    			}
    			
    			try 
    			{
					// Frequency is in seconds, so 30 sleeps 30000 ms; exceptions, including
					// interrupts, are swallowed, so only running ends the loop.
					sleep(device.frequency * 1000);
				} 
    			catch (Exception e) 
				{
					
				}
			}
    	}
    }  
}
