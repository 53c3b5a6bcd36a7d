/*
 * Reacts to ViewPager page selection: it records the selected page in the static currIndex,
 * forwards the new position as a message's arg1 to an optional Handler, and shows movieButton only
 * on page index 2. The tab step offsets are derived once in the constructor from the gap offset
 * and the bitmap width.
 */
package com.cydara.tvbweekly.zone.listener;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.cydara.util.debug.LogUtil;

/**
 * 
 * @filename：MyOnPageChangeListener.java
 * 
 * @description：ViewPager滑页监听器
 * 
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	Handler updViewHandler = null;
	
	Button movieButton;
	
	/**
	 * Static, so every instance shares the last selected page; each new listener resets it to 0.
	 */
	public static int currIndex = 0;
	int tabOffset;
	int twoTabsOffset;

	public MyOnPageChangeListener(int offset, int bitmapW, Button movieButton, Handler updViewHandler) {
		currIndex = 0;
		
		// Step between tab positions. For example, offset 10 and bitmapW 60 give tabOffset = 80
		// and twoTabsOffset = 160.
		tabOffset = offset * 2 + bitmapW;
		twoTabsOffset = tabOffset * 2;
		this.movieButton = movieButton;
		this.updViewHandler = updViewHandler;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		new TranslateAnimation(tabOffset * currIndex, tabOffset * position, 0, 0);
		LogUtil.println("currIndex:"+currIndex+"====position:"+position);
		currIndex = position;

		// A null handler is allowed; in that case only currIndex and the button visibility change.
		if(updViewHandler != null) {
			Message msg = new Message();
			msg.arg1=position;
		    updViewHandler.sendMessage(msg);
		}
		
		if(position == 2) {
			movieButton.setVisibility(View.VISIBLE);
		} else {
			movieButton.setVisibility(View.GONE);
		}
		
	}

}
