/*
 * Lazily created singleton holding one application Context; getCurrentContext returns null until
 * setApplicationContext has been called.
 */
package com.cydara.tvbweekly.zone.manager;

import android.content.Context;

/**
 * 
 * @filename：ContextManager.java
 * 
 * @description：添加和获取application全局Context对象
 * 
 */
public class ContextManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ContextManager MANAGER = null;

	private Context applicationContext = null;

	public static ContextManager getInstance() {
		if(MANAGER == null) {
			MANAGER = new ContextManager();
		}
		return MANAGER;
	}
	
	public Context getCurrentContext () {
		return applicationContext;
	}
	
	public void setApplicationContext (Context _context) {
		applicationContext = _context;
	}
}
