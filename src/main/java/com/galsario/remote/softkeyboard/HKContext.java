/*
 * Holds one IHotkeyDispatch from setHotkey and forwards view building and release to it; setHotkey
 * must come first.
 */
package com.galsario.remote.softkeyboard;

import android.content.res.Configuration;
import android.view.View;

public class HKContext {
	private IHotkeyDispatch hotkey;
	
	public void setHotkey(IHotkeyDispatch hotkey) {
		this.hotkey = hotkey; 
	}
	
	public View makeView (Configuration config) {
		return hotkey.getHotkeyView(config);
	}
	
	public void release () {
		hotkey.releaseHotkey(false);
	}
}
