/*
 * Android Handler that passes each message it receives to an OnReceiveLatestIssueListener, with
 * message.what as the success value.
 */
package com.cydara.tvbweekly.zone.api.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydara.tvbweekly.zone.api.listener.OnReceiveLatestIssueListener;

public class OnReceiveLatestIssueHandler extends Handler {

	private OnReceiveLatestIssueListener listener = null;

	public OnReceiveLatestIssueHandler(OnReceiveLatestIssueListener listener, Looper looper) {
		super(looper);
		this.listener = listener;
	}
	
	/**
	 * Without a Looper argument, the Handler binds to the Looper of the thread that constructs it.
	 */
	public OnReceiveLatestIssueHandler(OnReceiveLatestIssueListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message message) {
		this.listener.onReceiveLatestIssue(message.what);
	}
}
