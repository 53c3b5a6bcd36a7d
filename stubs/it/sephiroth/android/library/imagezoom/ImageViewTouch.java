/*
 * Stand-in for the ImageViewTouch library (not served by any registry here), with the members the
 * reader calls: fit-center image that zooms on double tap up to its double-tap level and back,
 * pans while zoomed, reports a horizontal fling while not zoomed and a single tap.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	public interface OnFlingListener {
		enum Direction {
			TO_LEFT, TO_RIGHT
		}

		void onFling(Direction direction);
	}

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	private final GestureDetector gestureDetector;
	private float doubleTapMaxZoomLevel = 2f;
	private float buttonClickMaxZoomLevel = 4f;
	private boolean scaleEnabled = true;
	private float scale = 1f;
	private float panX, panY;
	private OnFlingListener flingListener;
	private OnSingleTapListener singleTapListener;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) singleTapListener.onSingleTap();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scaleEnabled) {
					zoomTo(scale > 1f ? 1f : doubleTapMaxZoomLevel);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					panX -= distanceX;
					panY -= distanceY;
					updateMatrix();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (scale <= 1f && flingListener != null && e1 != null
						&& Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					flingListener.onFling(e2.getX() < e1.getX() ? OnFlingListener.Direction.TO_LEFT
							: OnFlingListener.Direction.TO_RIGHT);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void setDoubleTapMaxZoomLevel(float level) {
		doubleTapMaxZoomLevel = level;
	}

	public void setButtonClickMaxZoomeLevel(float level) {
		buttonClickMaxZoomLevel = level;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
		if (!enabled) {
			zoomTo(1f);
		}
	}

	public void setOnFlingListener(OnFlingListener listener) {
		flingListener = listener;
	}

	public void setOnSingleTapUpListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		super.setImageBitmap(bm);
		scale = 1f;
		panX = panY = 0;
		updateMatrix();
	}

	private void zoomTo(float level) {
		scale = Math.min(level, Math.max(doubleTapMaxZoomLevel, buttonClickMaxZoomLevel));
		panX = panY = 0;
		updateMatrix();
	}

	private void updateMatrix() {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		matrix.postTranslate(panX, panY);
		setImageMatrix(matrix);
	}
}
