/*
 * Base generic-motion listener that forwards events to an optional wrapped listener, and
 * subclasses fall back to it for events they skip.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

class MotionSupportWrapper implements View.OnGenericMotionListener {
	private View.OnGenericMotionListener mTarget;

	public MotionSupportWrapper() {
		super();
	}

	public MotionSupportWrapper(View.OnGenericMotionListener target) {
		super();
		mTarget = target;
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		// With no target set, events are reported unhandled.
		return mTarget != null ? mTarget.onGenericMotion(v, event) : false;
	}
}
