/*
 * A RelativeLayout that hands the input method's connection request to a Softkeyboard so that
 * typed keys reach it.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.galsario.remote.softkeyboard.Softkeyboard;

public class TopRelativeLayout extends RelativeLayout {

	private Softkeyboard mSoftkeyboard;

	public void setSoftkeyboard(Softkeyboard sw){
		mSoftkeyboard = sw;
	}
	
	public TopRelativeLayout(Context context) {
		super(context);
	}
	
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	// setSoftkeyboard must be called before the input method asks for a connection, or
    	// mSoftkeyboard is null here.
    	return mSoftkeyboard.getInputConnection(outAttrs,this);
    }

}
