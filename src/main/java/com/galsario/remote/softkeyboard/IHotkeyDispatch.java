/*
 * Contract for an object that makes a hotkey view for a given configuration and can release its
 * hotkey.
 */
package com.galsario.remote.softkeyboard;

import android.content.res.Configuration;
import android.view.View;

public interface IHotkeyDispatch {
	public View getHotkeyView(Configuration config);
	public void releaseHotkey(boolean doHide);
}
