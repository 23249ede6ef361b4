/*
 * Base key listener that forwards each key event to a wrapped target and returns the target's
 * result.
 */
package com.galsario.remote.session.support;

import android.view.KeyEvent;
import android.view.View;

class KeySupportWrapper implements View.OnKeyListener {
	private View.OnKeyListener mTarget;

	public KeySupportWrapper() {
		super();
	}

	public KeySupportWrapper(View.OnKeyListener target) {
		super();
		mTarget = target;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// There is no null check here, so this base version needs a target from the one-argument
		// constructor.
		return mTarget.onKey(v, keyCode, event);
	}
}
