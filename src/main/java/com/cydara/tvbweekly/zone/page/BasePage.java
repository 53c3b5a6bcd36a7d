/*
 * Contract for a home page: build its views, refresh its cover state, and react when it is left.
 */
package com.cydara.tvbweekly.zone.page;

public interface BasePage {
	public void onCreateView();
	public void initcoverUI();
	public void onLeave();
}
