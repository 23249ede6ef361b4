/*
 * Checks the packed resources against pad R by reflection, then inflates the two session bars to
 * see that their views exist and carry drawables. The first test walks each nested R class and its
 * static fields. It skips ids the resource table does not know and checks that each entry's name
 * and type match the field and class. The second test also decodes a hotkey image to check that
 * its nine-patch chunk survived packing.
 */
package com.galsario.remote;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsario.remote.pad.R;

import org.junit.Test;

import java.lang.reflect.Field;

/** The packed resources carry the ids that pad/R.java gives them. */
public class ResourcesTest extends AppTestBase {

	@Test
	public void everyPackedResourceHasItsIdFromR() throws Exception {
		Resources res = app.getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()))
					continue;
				int id = f.getInt(null);
				String name;
				try {
					// A lookup by id gives the entry name as packed, not as R names it, so a
					// mismatch here shows a shifted id.
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					// Ids absent from the packed table are skipped rather than failed, so only
					// present ones are counted.
					continue;
				}
				assertEquals(type.getSimpleName() + " " + Integer.toHexString(id), f.getName(), name);
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				found++;
			}
		}
		// The floor keeps the test from passing when almost every lookup fails and little is
		// counted.
		assertTrue(found > 300);
	}

	@Test
	public void sessionBarsInflateWithTheViewsTheirClassesUse() {
		LayoutInflater inflater = LayoutInflater.from(app);
		LinearLayout control = (LinearLayout) inflater.inflate(R.layout.controlpanelbar, null);
		for (int id : new int[] { R.id.controlpanel_hints, R.id.controlpanel_switch, R.id.controlpanel_scale,
				R.id.controlpanel_scroll, R.id.controlpanel_trackpad, R.id.controlpanel_keyboard })
			assertNotNull(((ImageView) control.findViewById(id)).getDrawable());
		LinearLayout mouse = (LinearLayout) inflater.inflate(R.layout.mousepanelbar, null);
		for (int id : new int[] { R.id.imageLButton, R.id.imageLButtonCorner, R.id.imageRButton, R.id.imageRButtonCorner })
			assertNotNull(((ImageView) mouse.findViewById(id)).getDrawable());
		for (int id : new int[] { R.id.layoutLButton, R.id.layoutRButton, R.id.layoutLButtonExpander, R.id.layoutRButtonExpander })
			assertNotNull(mouse.findViewById(id));
		// The hotkeys are nine-patches: Hotkey.makeDrawable needs their chunk.
		android.graphics.Bitmap key = android.graphics.BitmapFactory.decodeStream(app.getResources().openRawResource(R.drawable.ctrl));
		assertNotNull(key.getNinePatchChunk());
	}
}
