/*
 * Delays selection callbacks on a Gallery until its scrolling has settled. Each finger lift
 * restarts a one-second java.util.Timer. When the timer fires, the task compares the selected
 * view's left edge with the value saved in last. If they differ, it saves the new value and waits
 * another second; otherwise it calls the listener set through setListener. The callback therefore
 * runs on the Timer's background thread, not the UI thread.
 */
package com.cydara.tvbweekly.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cydara.util.debug.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DelayGallery extends Gallery {
    public static final long TIMER_DELAY = 1000;
    private OnItemSelectedListener listener = null;
    private Timer timer = null;
    /**
     * Left edge of the selected view at the previous timer check; MIN_VALUE from init makes the
     * first check after construction record the position and wait again. Example: after a lift,
     * left is 12 at 1000 ms, so last becomes 12; at 2000 ms left is still 12, so the listener
     * fires.
     */
    private int last = 0;
    
    public DelayGallery(Context context) {
        super(context);
        init();
    }

    public DelayGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelayGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        timer = new Timer();
        last = Integer.MIN_VALUE;
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.println("DelayGallery.onTouchEvent(): event.getAction() = " + event.getAction());
        switch (event.getAction()) {
            // Only a lift starts the wait; the event still goes to Gallery so flinging and
            // selection work as usual.
            case MotionEvent.ACTION_UP:
                LogUtil.println("DelayGallery.onTouchEvent(): Action cancel");
                startTimer();
                break;
            
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private synchronized void startTimer() {
        // A cancelled Timer cannot schedule again, so the old one is cancelled to drop any pending
        // check and a fresh Timer is built below.
        timer.cancel();
        TimerTask newTimerTask = new TimerTask(){
            public void run(){
                // keep waiting while the gallery is still scrolling
                try{
                    // Any exception here, such as when no view is selected, skips the settle test
                    // and goes straight to setItemSelected.
                    View view = getSelectedView();
                    int left = view.getLeft();
                    if(left != getLast()){
                        setLast(left);
                        startTimer();
                        return;
                    }
                }catch(Exception e){
                }
                setItemSelected();
            }
        };

        timer = new Timer();
        
        timer.schedule(newTimerTask, TIMER_DELAY);
    }

    /**
     * Reports only when a listener is set and a real position (0 or more) is selected, passing the
     * adapter's id for that position.
     */
    private void setItemSelected() {
        if(listener != null){
            int position = getSelectedItemPosition();
            if (position >= 0){
                View selected = getSelectedView();
                long id = getAdapter().getItemId(position);
                listener.onItemSelected(DelayGallery.this, selected, position, id);
            }
        }
    }

    protected void setListener(OnItemSelectedListener _listener){
        listener = _listener;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public int getLast() {
        return last;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending checks so no callback arrives after the gallery leaves the window.
        timer.cancel();
    }

}
