package com.galsario.remote.scrollbar;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel view is scrolling
 * <p>The onScrollingFinished() method is called after the wheel view was scrolled
 */
public interface OnWheelScrollListener {
	/**
	 * Scrolling callback called when scrolling is performed.
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Scrolling callback called after the scrolling is finished.
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
