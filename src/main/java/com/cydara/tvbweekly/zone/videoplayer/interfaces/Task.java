/*
 * Two callbacks: one takes a task ID with its response string, the other a tab tag.
 */
package com.cydara.tvbweekly.zone.videoplayer.interfaces;

public interface Task {
	public void onRefresh(int _TaskID, String _Response);
	public void setCurrentTabByTag(String _TabTag);

}
