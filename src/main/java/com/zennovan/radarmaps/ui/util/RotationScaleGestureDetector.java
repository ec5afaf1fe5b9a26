package com.zennovan.radarmaps.ui.util;

import android.view.MotionEvent;

/**
 * Follows two-finger gestures and reports, for each move, the turn and the zoom since the previous
 * event.
 */
public class RotationScaleGestureDetector {

	public interface OnRotationScaleGestureListener {
		void onRotationScale(RotationScaleGestureDetector rotationDetector);

		void onRotationScaleFinished(RotationScaleGestureDetector rotationDetector);
	}

	private OnRotationScaleGestureListener listener;
	private boolean isInProgress = false;
	private double lastAngle;
	private double lastSpan;
	private Float relativeAngle;
	private Float relativeScale;

	public RotationScaleGestureDetector(OnRotationScaleGestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Degrees the two fingers turned clockwise since the last event, or null outside a gesture.
	 */
	public Float getRelativeAngle() {
		return relativeAngle;
	}

	/**
	 * Ratio of the finger distance to that at the last event, or null outside a gesture.
	 */
	public Float getRelativeScale() {
		return relativeScale;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastAngle = angle(event);
				lastSpan = span(event);
				isInProgress = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isInProgress && event.getPointerCount() >= 2) {
				double angle = angle(event);
				double span = span(event);
				// The turn is taken the short way round, e.g. from 170 to -170 degrees is 20.
				relativeAngle = (float) (((angle - lastAngle) + 540.0) % 360.0 - 180.0);
				relativeScale = lastSpan > 0 ? (float) (span / lastSpan) : 1.0f;
				lastAngle = angle;
				lastSpan = span;
				listener.onRotationScale(this);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isInProgress) {
				isInProgress = false;
				relativeAngle = null;
				relativeScale = null;
				listener.onRotationScaleFinished(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private double angle(MotionEvent event) {
		return Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	private double span(MotionEvent event) {
		return Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}
}
