/*
 * Callback pair, onLeft and onRight, signalling leftward or rightward WebView movement.
 */
package com.cydara.tvbweekly.zone.listener;

/**
 * 
 * @filename：MyOnWebViewTouchListener.java
 * 
 * @description：检测WebView滑动的监听器
 * 
 */
public interface MyOnWebViewTouchListener {
	
	public void onLeft();
	
    public void onRight();
}
