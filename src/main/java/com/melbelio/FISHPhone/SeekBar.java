/*
 * Turns a horizontal seek bar upright by swapping width and height when measuring and sizing, and
 * by rotating the canvas before the platform draws it. Touches are handled here from the y
 * position. The tracking start and stop reach the listener only from onTouchEvent, since the
 * wrapper passed to the platform leaves those two callbacks empty.
 */
package com.melbelio.FISHPhone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A seek bar that stands upright: the top of its height is the maximum. Its listener hears of a
 * change only when the progress really changes.
 */
public class SeekBar extends android.widget.SeekBar {

	/**
	 * Declared here so that callbacks receive this upright bar type.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;

	public SeekBar(Context context) {
		super(context);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				mListener.onProgressChanged(SeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped and the result swapped back, so a tall slot measures
		// like a wide flat bar turned on end.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 and shifting by the height maps the drawing's left end to the bottom and
		// its right end to the top, so zero sits at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The height check also keeps setProgressFromY from dividing by zero.
		if (!isEnabled() || getHeight() <= 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromY(event.getY());
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void setProgressFromY(float y) {
		// Clamps y into the view and measures from the bottom. With height 200, y 50 and max 100,
		// the fraction is 0.75 and the progress is 75.
		float fraction = 1 - Math.max(0, Math.min(y, getHeight())) / getHeight();
		setProgress(Math.round(getMax() * fraction));
		// redraw the thumb at its new place
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
