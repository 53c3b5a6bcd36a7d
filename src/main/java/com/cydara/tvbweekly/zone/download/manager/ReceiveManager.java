package com.cydara.tvbweekly.zone.download.manager;

import android.graphics.Bitmap;

import com.cydara.tvbweekly.zone.download.listener.OnRecImageListener;

import java.util.concurrent.ConcurrentHashMap;

public class ReceiveManager {
	public static ReceiveManager MANAGER = null;
	private ConcurrentHashMap<Byte, OnRecImageListener> onRecImageListeners = null;
	
	public ReceiveManager() {
		onRecImageListeners = new ConcurrentHashMap<Byte, OnRecImageListener>();
	}
	
	public static ReceiveManager getInstance() {
	    if (MANAGER == null) {
	    	MANAGER = new ReceiveManager();
	    }
	    
	    return MANAGER;
	}
	
	public void registerRecImageListener(byte widgetId, OnRecImageListener listener) {
		onRecImageListeners.put(widgetId, listener);
	}
	
	public void unregisterRecImageListener(int widgetId) {
		// Keys are Byte; an Integer key would never match
		onRecImageListeners.remove((byte) widgetId);
	}
	
	/**
	 * Every registered listener gets the same response. The response must be a Bitmap or null, or
	 * the cast throws ClassCastException.
	 */
	public synchronized void broadcastImageResponse(Object response) {
		// Values, not keys: a listener unregistered meanwhile is never looked up as null.
		for(OnRecImageListener listener : onRecImageListeners.values()) {
			if(response != null) {
				listener.onRecImage((Bitmap) response);
			}
			else { 
				listener.onRecImage(null);
			}
		}
	}
	
	/**
	 * Only the listener whose id equals nfId is called, and if none is registered, nothing
	 * happens.
	 */
	public synchronized void broadcastImageResponse(Object response, byte nfId) {
		// One lookup: a listener unregistered meanwhile answers null and is skipped.
		OnRecImageListener listener = onRecImageListeners.get(nfId);
		if(listener != null) {
			if(response != null) { 
				listener.onRecImage((Bitmap) response, nfId);
			}
			else { 
				listener.onRecImage(null, nfId);
			}
		}
	}
}
