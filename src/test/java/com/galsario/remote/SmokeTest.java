package com.galsario.remote;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		assertEquals("Remote Desktop", RuntimeEnvironment.getApplication().getString(com.galsario.remote.pad.R.string.app_name));
	}
}
