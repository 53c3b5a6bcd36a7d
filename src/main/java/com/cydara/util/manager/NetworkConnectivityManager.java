/*
 * Tracks network connectivity by registering a broadcast receiver for CONNECTIVITY_ACTION between
 * startListening and stopListening. Each broadcast received while listening records the state,
 * both network infos, the reason and the failover flag, then sends the new State to every
 * registered Handler. Handlers sit in a TreeMap keyed by message code, so they are notified in
 * ascending key order and one handler is held per code. getConnectionSignal is separate: it
 * queries ConnectivityManager afresh on each call and uses none of the stored fields.
 */
package com.cydara.util.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.cydara.util.debug.LogUtil;

import java.util.SortedMap;
import java.util.TreeMap;

public class NetworkConnectivityManager {
	
	private static NetworkConnectivityManager MANAGER = null;

	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}
	
	public enum Signal {
		MOBILE, WIFI, UNKNOWN
	}

	/**
	 * Registering a second handler under the same code replaces the first.
	 */
	private SortedMap<Integer, Handler> mHandlers = new TreeMap<Integer, Handler>();
	private Context context;
	private State state = State.UNKNOWN;
	private NetworkInfo mNetworkInfo;
	private NetworkInfo mOtherNetworkInfo;
	private boolean isFailover;
	private String reason;
	private ConnectivityBroadcastReceiver mReceiver = new ConnectivityBroadcastReceiver();
	private boolean isListening;

	public static NetworkConnectivityManager getInstance() {
		if (MANAGER == null) {
			MANAGER = new NetworkConnectivityManager();
		}
		return MANAGER;
	}

	/**
	 * The context is kept because unregistering needs it; a second call while already listening is
	 * ignored, along with its context.
	 */
	public synchronized void startListening(Context context) {
		if (!isListening) {
			this.context = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, filter);
			isListening = true;
		}
	}

	/**
	 * Clears the stored infos, reason and failover flag, but state keeps its last value.
	 */
	public synchronized void stopListening() {
		if (isListening) {
			context.unregisterReceiver(mReceiver);
			context = null;
			mNetworkInfo = null;
			mOtherNetworkInfo = null;
			isFailover = false;
			reason = null;
			isListening = false;
		}
	}

	public void registerHandler(int what, Handler to) {
		mHandlers.put(what, to);
	}

	public void unregisterHandler(int what) {
		mHandlers.remove(what);
	}

	public State getState() {
		return state;
	}

	public NetworkInfo getNetworkInfo() {
		return mNetworkInfo;
	}

	public NetworkInfo getOtherNetworkInfo() {
		return mOtherNetworkInfo;
	}

	public boolean isFailover() {
		return isFailover;
	}
	
	public String getReason() {
		return reason;
	}
	
	public Signal getConnectionSignal(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileConnected = false;
		boolean wifiConnected = false;
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ( mobileInfo != null )
		     mobileConnected = mobileInfo.isConnectedOrConnecting();
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ( wifiInfo != null )
		     wifiConnected = wifiInfo.isConnectedOrConnecting();

		Signal signal;
		// Mobile is checked first, so when both mobile and Wi-Fi are connected or connecting the
		// result is MOBILE.
		if(mobileConnected) {
			LogUtil.d(getClass().getName(), "Mobile");
			signal = Signal.MOBILE;
		} else if(wifiConnected) {	
			LogUtil.d(getClass().getName(), "WIFI");
			signal = Signal.WIFI;
		} else {
			LogUtil.d(getClass().getName(), "UNKNOWN");
			signal = Signal.UNKNOWN;
		}
		return signal;
	}
	
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Broadcasts still delivered after stopListening are ignored here.
				if(isListening) {
					boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if(noConnectivity) {
						state = State.NOT_CONNECTED;
					} else {
						state = State.CONNECTED;
					}
					// Either info is null when the broadcast lacks that extra.
					mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					mOtherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
					reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
					isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
					// Each registered handler gets a message whose "what" is its registration key
					for(Integer key : mHandlers.keySet()) {
						Handler handler = mHandlers.get(key);
						LogUtil.e("key", key.toString());
						// Message.obtain(handler, key) sets the target and sets what to the key,
						// so a handler registered under several codes can tell them apart; obj
						// carries the State.
						Message message = Message.obtain(mHandlers.get(key), key);
						message.obj = state;
						handler.sendMessage(message);
					}
				}
				
			}
		}

	}
}
