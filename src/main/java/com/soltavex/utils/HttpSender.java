/*
 * Runs one background thread that sends queued HTTP messages one at a time. enqueue pushes a
 * message onto an OmniQueue and wakes the thread; run waits on the same monitor until the queue is
 * non-empty, pops one message and handles it outside the lock. Each message's imageMode picks an
 * image upload, an image download into the cache, or a plain GET whose response may go to
 * ConfigManager. The thread must be started before anything is sent.
 */
package com.soltavex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltavex.model.ConfigManager;
import com.soltavex.model.HttpMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class HttpSender extends Thread {
	private static final String TAG = "HttpSender";
	
	/**
	 * Shared with callers: it supplies the account state checked by enqueue, the response handler,
	 * the database adapter for stored messages, the map notification toggle and the image cache.
	 */
	ConfigManager cfgMgr;
	private OmniQueue queue;
	private boolean running = true; // is thread running?
	
	public HttpSender(ConfigManager cfgMgr) {
		Logger.log(TAG, "> init");
		this.cfgMgr = cfgMgr;
		this.queue = new OmniQueue();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		Logger.log(TAG, "> start running");
		
		try{
			while(running) {
				
				HttpMessage msg = null;
				
				// begin synchronized queue operation
				synchronized (this) {
					while(queue.isEmpty()) {
						try {
							wait();
						}
						catch(InterruptedException e) {}
					}
					
					// remove message we gonna sent from queue
					msg = (HttpMessage)queue.pop();
				} // end synchronized queue operation
				
				// Any imageMode other than the two image modes falls through to a plain GET.
				if (msg != null) {
					if (msg.imageMode == OmniConstants.IMAGE_MODE_POST) 
						postImage(msg);
					else if (msg.imageMode == OmniConstants.IMAGE_MODE_GET) 
						getImage(msg);
					else
						sendMessage(msg);
				}
			} // end while
			
			Logger.log(TAG, "> stop running");
		} // end try
		catch(Exception e) {
			Logger.error(TAG, "run - Exception while runing: " + e);
		}
	} // end run
	
	/**
	 * Clear unsent http messages
	 */
	public synchronized void clearQueue() {
		Logger.log(TAG, "> clearQueue");
		queue.clear();
	}
	
	/**
	 * Enqueue http message to unsent & process queue
	 * @param msg
	 */
	public synchronized void enqueue(HttpMessage msg) {
		Logger.log(TAG, "> enqueue - count: " + 
				queue.getCount() + 
				", account:" + cfgMgr.accountID);
		
		// A message offered while the account is not activated, or has a null or empty accountID,
		// is dropped rather than kept; this includes the error reports that Logger sends.
		if ( cfgMgr.isActivated && cfgMgr.accountID != null && cfgMgr.accountID.length() != 0) {
			queue.push(msg);
			// Wakes the worker if it is blocked in run's wait.
			notify();
		}
		else {
			Logger.log(TAG, "> enqueue - accountID is now null");						
		}
	}
	
	/**
	 * Send http request
	 * @param msg - object of http message
	 */
	private void sendMessage(HttpMessage msg) {
		try {
			Logger.log(TAG, ">>>>>[HTTP]>>>>> sendMessage: request: [" + msg.toString() + "]");
			
			HttpClient httpClient = new DefaultHttpClient();
			// The URL is msg.url followed directly by msg.data, so data must carry its own
			// separator and encoding.
			HttpUriRequest httpRequest = 
				new HttpGet(msg.url + msg.data);

			// This limits only the wait for a connection from the connection manager, to 5
			// seconds.
			ConnManagerParams.setTimeout(httpRequest.getParams(), 5000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// The response is handed over only when isResponse is set; otherwise it is not read.
			if( msg.isResponse )
				cfgMgr.processResponse( httpResponse );
			
			// The stored row is deleted only after the request succeeds, so a failed occMode
			// message keeps its row.
			if( msg.occMode ) {
				cfgMgr.dbAdapter.delete(msg.id);
			}
			
			// Every successful send, stored or not, ends by calling sendOOCEntry on ConfigManager.
			cfgMgr.sendOOCEntry();
			
			// Show network notification icon icon
			if ( cfgMgr.map != null ) {
				cfgMgr.map.showNotification( true );
			}
		} 
		catch (IOException e) {
			Logger.log(TAG, "> sentRequest: send failed: " + e.getMessage());
			
			// Hide network notification icon
			if ( cfgMgr.map != null ) {
				cfgMgr.map.showNotification( false );
			}
			
			// enqueue only store mode type
			if (!msg.occMode && msg.isStore) {
				cfgMgr.dbAdapter.insert(msg.data);
			}
		}
		catch(Exception e){
			Logger.log(TAG, "sendMessage: " +
					e.getMessage() + ", msg=" + msg.toString());
		}
	}
	
	/**
	 * Not implemented
	 * @param msg
	 */
	private void postImageGoogle(HttpMessage msg) {
	}
	
	/**
	 * Upload image as a multipart POST request
	 */
	private void postImage(HttpMessage msg) {
        try {
			Logger.log(TAG, 
					">>>>>[HTTP]>>>>> postImage: " + 
					"request: [" + msg.url + "]");
			
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
	                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			MultipartEntity reqEntity = new MultipartEntity();
	        HttpPost httppost = new HttpPost(msg.url);
	 
			// The image bytes are streamed from the content URI and sent as a single multipart
			// part named "uploadedFile".
			InputStream inStream = cfgMgr.ctx.getContentResolver()
				.openInputStream(msg.uri);
			
			InputStreamBody isb = new InputStreamBody(inStream,
					"uploadedFile");
			reqEntity.addPart("uploadedFile", isb);
			httppost.setEntity(reqEntity);
	 
	        HttpResponse response = httpClient.execute(httppost);
			// Closing the response content releases the connection; the status code is not
			// checked.
			response.getEntity().getContent().close();
			inStream.close();
        }
        catch (IOException e) {
			Logger.log(TAG, "> postImage: send failed: " + e);
			
			// Hide network notification icon icon
			if ( cfgMgr.map != null ) {
				cfgMgr.map.showNotification( false );
			}
		}
        catch(Exception e){
			Logger.log(TAG, "postImage: " +	e.getMessage() + ", msg=" + msg.toString());
		}
	}
	
	/**
	 * Download the device's (or the friend's) image, decode it as a bitmap
	 * and put it into the image cache.
	 */
	private void getImage(HttpMessage msg) {
		try {
			Logger.log(TAG, 
					">>>>>[HTTP]>>>>> getImage: " + 
					"request: [" + msg.toString() + "]");
			
			// The device takes precedence over the friend. The same id is both the URL suffix and
			// the image cache key.
			String id = msg.device != null ? msg.device.getId() : msg.friend.deviceID;
			String url = msg.url + id;
			URL myFileUrl = new URL(url);
			URLConnection ucon = myFileUrl.openConnection();
		    ucon.connect();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
	        Bitmap image = BitmapFactory.decodeStream(bis);
	        // The bitmap is set on whichever of device or friend supplied the id.
	        if (msg.device != null) msg.device.setImage(image); else msg.friend.image = image;
	        cfgMgr.imageCache.put(id, image);
	        bis.close();
	        is.close();
		}
		catch (IOException e) {
			Logger.log(TAG, "> getImage: send failed: " +
					e.getMessage());
		}
	    catch(Exception e){
	    	Logger.log(TAG, "getImage: " + e.getMessage() + 
					", msg=" + msg.toString());
	    }
	}
}
