/*
 * Broadcasts one message code to every registered Handler. The handlers live in a static map keyed
 * by int, so a registration made through any instance is seen by all instances. execute takes the
 * first argument as the message what, using 0 when it is absent or not an Integer, and posts it to
 * each non-null handler from a new thread of its own.
 */
package com.cydara.tvbweekly.zone.listener;

import android.os.Handler;

import com.cydara.util.debug.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnMainViewListener {

	private static final String LOG_TAG = "OnMainViewListener";
	
	private static Map<Integer, Handler> mapHandlers;
	
	static {
		mapHandlers = new HashMap<Integer, Handler>();
	}
	
	public void putMainHandler(int key,Handler mainHandler) {
		// Registering under an existing key replaces the handler stored there.
		mapHandlers.put(key, mainHandler);
	}

	public void execute(final Object... args) {
		LogUtil.d(LOG_TAG, "OnMainViewListener.execute:"+args);
		
		int messageWhat = 0;
		if (args != null && args.length > 0) {
			final Object what = args[0];
			if (what != null && what instanceof Integer) {
				messageWhat = (Integer) what;
			}
		}
		
		Iterator<Map.Entry<Integer, Handler>> it = mapHandlers.entrySet().iterator();
		final int what = messageWhat;
		while(it.hasNext()) {
			Map.Entry<Integer, Handler> mapEntry = it.next();
			final Handler handler = mapEntry.getValue();
			if (handler != null) {
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						handler.sendMessage(handler.obtainMessage(what));		
					}
				});
				t.start();
			} 
		}
	}
}
