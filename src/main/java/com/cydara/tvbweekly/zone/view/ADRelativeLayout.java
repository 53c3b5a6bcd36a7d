/*
 * Turns touches on a RelativeLayout into left and right callbacks on a MyOnWebViewTouchListener
 * supplied through init. dispatchTouchEvent records where each gesture goes down and, on release,
 * compares the horizontal distance. onTouchEvent separately reports every move that no child
 * consumed as a left swipe. dispatchTouchEvent always passes the event on to RelativeLayout, so
 * children keep receiving touches.
 */
package com.cydara.tvbweekly.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cydara.tvbweekly.zone.listener.MyOnWebViewTouchListener;

public class ADRelativeLayout extends RelativeLayout {

	private static final String LOG_TAG = "ADRelativeLayout";
	private int userAction = 0;
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Static, so the listener given to init on any instance is the one every ADRelativeLayout
	 * calls; init must run before touches arrive, since both touch paths call it directly.
	 */
	private static MyOnWebViewTouchListener myOnWebViewTouchListener = null;
	private Context context;
	
	public ADRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void init(MyOnWebViewTouchListener _myOnWebViewTouchListener){
		myOnWebViewTouchListener = _myOnWebViewTouchListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false; 
		
		// Fires onLeft once per move event, so a single drag over this layout can call it many
		// times; returning true consumes the move.
		if (event.getAction() == MotionEvent.ACTION_MOVE){
			// 移动时当作向左滑动处理
			myOnWebViewTouchListener.onLeft();
			result = true;
		}else{
			result = super.onTouchEvent(event);
		}
		
		return result; 
	}
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On release, the swipe check below measures from the x recorded at the last ACTION_DOWN.
		if (ev.getAction() == MotionEvent.ACTION_UP){
			float x = ev.getX();
			float y = ev.getY();
			
			// A swipe is a horizontal move of over 100 px. For example, down at (0,0) and up at
			// (150,0) differ by 150, so onRight fires; a vertical drag fires nothing.
			if (Math.abs(x - lastX) > 100){
				if (x - lastX > 0){
					myOnWebViewTouchListener.onRight();
				}else {
					myOnWebViewTouchListener.onLeft();
				}
			}else{
				return super.dispatchTouchEvent(ev);
			}
			
		}else if (ev.getAction() == MotionEvent.ACTION_DOWN){
			lastX = ev.getX();
			lastY = ev.getY();
		}
		
		// A recognised swipe also reaches here, so the release is still dispatched to children
		// after onLeft or onRight has run.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only logs the action code; interception is left to RelativeLayout's default.
		Log.i(LOG_TAG, "onInterceptTouchEvent：" + ev.getAction());
		return super.onInterceptTouchEvent(ev);
	}
}
