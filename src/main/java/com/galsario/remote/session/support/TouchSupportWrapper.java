/*
 * Base touch listener that passes events to an optional wrapped listener and returns false when
 * none was given, so subclasses can pass on touches they do not use.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

public class TouchSupportWrapper implements View.OnTouchListener {
	/**
	 * Null when the no-argument constructor was used.
	 */
	private View.OnTouchListener mTarget;

	public TouchSupportWrapper() {
		super();
	}

	public TouchSupportWrapper(View.OnTouchListener target) {
		super();
		mTarget = target;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mTarget != null ? mTarget.onTouch(v, event) : false;
	}
}
