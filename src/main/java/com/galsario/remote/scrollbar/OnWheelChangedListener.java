package com.galsario.remote.scrollbar;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever the wheel is moved:
 * <ul>
 * <li> Wheel view is scrolled
 * </ul>
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when the wheel is scrolled
	 * @param wheel the wheel view whose state has changed
	 * @param newValue the scroll delta of the wheel view
	 */
	void onChanged(WheelView wheel, int newValue);
}
