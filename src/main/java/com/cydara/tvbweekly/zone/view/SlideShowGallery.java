/*
 * Feeds DelayGallery's settled selections to an OnGalleryItemsSelectedListener on the UI thread.
 * Each constructor registers this object as DelayGallery's delayed listener. onItemSelected is
 * therefore reached from DelayGallery's timer thread and reposts the call through the hosting
 * Activity.
 */
package com.cydara.tvbweekly.zone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class SlideShowGallery extends DelayGallery implements
        android.widget.AdapterView.OnItemSelectedListener {
    
    private OnGalleryItemsSelectedListener onGalleryItemsSelectedListener = null;
    
    public SlideShowGallery(Context context) {
        super(context);
        setListener(this);
    }

    public SlideShowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListener(this);
    }

    public SlideShowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setListener(this);
    }

    /**
     * Maps the raw position into 0..count-1 for adapters that repeat their items; for example,
     * position 7 with count 5 gives 2. Java's remainder keeps the sign, so -1 stays -1. A count of
     * 0 throws, which is caught and yields 0.
     */
    public int getSelectedItemPosition(int galleryAdapterCount){
        int position = 0;
        try {
            position = this.getSelectedItemPosition() % galleryAdapterCount;
        } catch (Exception e){   
        }
        return position;
    }
    
    public void setOnGalleryItemsSelectedListener(
            OnGalleryItemsSelectedListener _onGalleryItemsSelectedListener) {
        this.onGalleryItemsSelectedListener = _onGalleryItemsSelectedListener;
    }
    
    @Override
    public void onItemSelected(final AdapterView<?> parent,
            final View view, final int position, final long id) {
        // The context must be an Activity, and the listener must be set before the first settled
        // selection, since run calls it directly.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onGalleryItemsSelectedListener.onGalleryItemSelected(parent, view, position, id);
            }
        };
        
        ((Activity)getContext()).runOnUiThread(runnable); 
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public interface OnGalleryItemsSelectedListener {
        void onGalleryItemSelected(AdapterView<?> parent,
                View view, int position, long id);
    }
}
