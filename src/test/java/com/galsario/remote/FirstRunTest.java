package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsario.remote.pad.R;

import org.junit.Test;

/** Job 1: the first run walkthrough. */
public class FirstRunTest extends AppTestBase {

	@Test
	public void firstRunWalksThroughToTheAgreementAndBack() {
		prefs.edit().remove("FIRSTRUN").commit();
		MainActivity main = start(MainActivity.class);
		assertTrue(main.isFinishing());
		Intent oobeIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstOOBEActivity.class.getName(), oobeIntent.getComponent().getClassName());

		FirstOOBEActivity oobe = start(FirstOOBEActivity.class, oobeIntent);
		TextView title = (TextView) oobe.findViewById(R.id.oobe_title);
		assertEquals("Welcome to Remote Desktop", title.getText().toString());
		oobe.findViewById(R.id.oobe_btn).performClick();
		assertEquals("Install the streamer", title.getText().toString());
		assertEquals(View.VISIBLE, oobe.findViewById(R.id.oobe_desc1).getVisibility());
		oobe.onBackPressed();
		assertEquals("Welcome to Remote Desktop", title.getText().toString());
		assertFalse(oobe.isFinishing());

		for (int i = 0; i < 3; i++)
			oobe.findViewById(R.id.oobe_btn).performClick();
		assertEquals(View.GONE, oobe.findViewById(R.id.oobe_layout).getVisibility());
		WebView eula = (WebView) oobe.findViewById(R.id.eula);
		assertEquals("file:///android_asset/V11_EULA_110503.html", shadowOf(eula).getLastLoadedUrl());

		oobe.findViewById(R.id.agreebtn).performClick();
		assertFalse(prefs.getBoolean("FIRSTRUN", true));
		assertTrue(oobe.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(oobe).getNextStartedActivity().getComponent().getClassName());
		MainActivity again = start(MainActivity.class);
		assertFalse(again.isFinishing());
	}

	@Test
	public void declineLeavesTheFirstRunPending() {
		FirstOOBEActivity oobe = start(FirstOOBEActivity.class);
		for (int i = 0; i < 3; i++)
			oobe.findViewById(R.id.oobe_btn).performClick();
		oobe.findViewById(R.id.declinebtn).performClick();
		assertTrue(oobe.isFinishing());
		assertNull(shadowOf(oobe).getNextStartedActivity());
	}
}
