/*
 * Gives a Gallery two kinds of selection callback: an immediate one while it scrolls and a later
 * one from a timer task. It registers itself as its own OnItemSelectedListener. Each selection is
 * passed straight to the scroll-changed listener, and the ReschedulableTimer is asked to
 * reschedule its task one second out. When that task runs, setItemSelected reads the current
 * selection and autoSelect posts it to the item-selected listener on the hosting Activity's UI
 * thread.
 */
package com.cydara.tvbweekly.zone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cydara.util.debug.LogUtil;
import com.cydara.util.timer.ReschedulableTimer;

public class ThumbnailGallery extends Gallery implements AdapterView.OnItemSelectedListener {
    public static final long TIMER_DELAY = 1000;
    /**
     * Holds the task from getScheduledRunnable, scheduled once in init and rescheduled on each
     * selection.
     */
    private ReschedulableTimer reschedulableTimer = null;
    private OnThumbnailItemSelectedListener onThumbnailItemSelectedListener = null;
    private OnThumbnailScrollChangedListener onThumbnailScrollChangedListener = null;
    
    public ThumbnailGallery(Context context) {
        super(context);
        init();
    }

    public ThumbnailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThumbnailGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnItemSelectedListener(this);
        reschedulableTimer = new ReschedulableTimer();
        // The task is scheduled at construction, before any selection or listener exists;
        // listeners set later are still seen, because both are read only when a callback runs.
        reschedulableTimer.schedule(getScheduledRunnable(), TIMER_DELAY);
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        LogUtil.println(this.getClass().getName() + ".onItemSelected()");
        if(onThumbnailScrollChangedListener != null){
            onThumbnailScrollChangedListener.onThumbnailScrollChanged(
                    parent, view, position, id);
        }
        // Each immediate selection calls reschedule with the same one-second delay used in init.
        reschedulableTimer.reschedule(TIMER_DELAY);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
    
    private Runnable getScheduledRunnable() {
        return new Runnable(){
            public void run(){
                LogUtil.println(getClass().getName() + ".run()");
                setItemSelected();
            }
        };
    }
    
    private void setItemSelected() {
        LogUtil.println(this.getClass().getName() + ".setItemSelected()");
        // A negative position, such as when nothing is selected, reports nothing; otherwise the
        // adapter supplies the id for that position.
        final int position = getSelectedItemPosition();
        if (position >= 0){
            final View selected = getSelectedView();
            long id = getAdapter().getItemId(position);
            autoSelect(ThumbnailGallery.this, selected, position, id);
        }
    }

    private void autoSelect(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Without an item-selected listener nothing is posted. Posting through runOnUiThread puts
        // the callback on the UI thread whichever thread runs the timer task, and requires the
        // context to be an Activity.
        if (onThumbnailItemSelectedListener != null) {
            LogUtil.println(this.getClass().getName() + ".autoSelected()");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    onThumbnailItemSelectedListener.onThumbnailItemSelected(parent, view, position, id);
                }
            };
            
            ((Activity)this.getContext()).runOnUiThread(runnable);
        }
    }
    
    public void setOnThumbnailItemSelectedListener(OnThumbnailItemSelectedListener _onThumbnailItemSelectedListener){
    	onThumbnailItemSelectedListener = _onThumbnailItemSelectedListener;
    }
    
    public void setOnThumbnailScrollChangedListener(OnThumbnailScrollChangedListener _onThumbnailScrollChangedListener){
    	onThumbnailScrollChangedListener = _onThumbnailScrollChangedListener;
    }
    
    /**
     * Receives the selection when the timer task runs, delivered on the UI thread.
     */
    public interface OnThumbnailItemSelectedListener{
        void onThumbnailItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Receives every selection straight from Gallery's own selection callback.
     */
    public interface OnThumbnailScrollChangedListener{
        void onThumbnailScrollChanged(AdapterView<?> parent, View view, int position, long id);
    }
}
