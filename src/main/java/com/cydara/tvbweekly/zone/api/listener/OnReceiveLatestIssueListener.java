package com.cydara.tvbweekly.zone.api.listener;

public interface OnReceiveLatestIssueListener {
	
	/**
	 * Call back when get the latest issue
	 */
	public void onReceiveLatestIssue(int isSucceed);
}
