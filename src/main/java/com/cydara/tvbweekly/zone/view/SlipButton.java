/*
 * Draws itself from the one checked flag: a rounded track, green when on and grey when off, with a
 * white knob at the right or left end. setCheck changes the state without calling the listener;
 * only a tap does.
 */
package com.cydara.tvbweekly.zone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch of the settings rows: a tap flips it and tells the listener the new state.
 */
public class SlipButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setCheck(boolean isChecked) {
		checked = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// The flag flips before the listener runs, so the listener gets the new state.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? Color.rgb(0x38, 0x8E, 0x3C) : Color.rgb(0x9E, 0x9E, 0x9E));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits r in from the chosen end: for a 100x40 view r is 20, so x is 80
		// when checked and 20 when not, with radius 16.
		canvas.drawCircle(checked ? w - r : r, r, r * 0.8f, paint);
	}
}
