/*
 * Stand-in for Google Play services' AdActivity (not served by any registry here): the screen an
 * interstitial shows, a plain full-screen block with the word "Ad" and a close button.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    /** The listener of the interstitial being shown. */
    public static AdListener closedListener;

    private AdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = closedListener;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    /** The ad is closed as it leaves the screen, before the screen below resumes. */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && listener != null) {
            listener.onAdClosed();
            listener = null;
        }
    }
}
