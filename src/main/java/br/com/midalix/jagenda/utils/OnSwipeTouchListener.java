/*
 * Turns touch events on a view into left and right swipe callbacks. onTouch hands every event to a
 * GestureDetector, whose inner listener judges each fling and calls onSwipeRight or onSwipeLeft,
 * which do nothing unless a subclass overrides them.
 */
package br.com.midalix.jagenda.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * <b>Usage:</b><br>
 * <br>
 * view.setOnTouchListener(new OnSwipeTouchListener(this) {<br>
 * 		public void onSwipeRight(){<br>
 * 			Log.i(LOG_TAG, "Swiped Right!");<br>
 * 		}<br>
 * });<br>
 */

public class OnSwipeTouchListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context ctx) {
		gestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 350;
		private static final int SWIPE_VELOCITY_THRESHOLD = 350;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture at its start, so the detector keeps getting the
			// later events it needs to report onFling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(e1 != null && e2 != null){
				boolean result = false;
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					if (Math.abs(diffX) > Math.abs(diffY)) { 
						// Only mostly horizontal flings count, and both distance and speed must
						// pass 350: diffX 400 at velocityX 500 calls onSwipeRight, while diffX 300
						// returns false.
						if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
							result = true;
						}
					} 
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			else{
				return false;
			}          
		}
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) { 
			// The click is performed here, but whether the event is consumed still depends on the
			// detector's result below.
			view.performClick();
		} 
		return gestureDetector.onTouchEvent(e);
	}

}
