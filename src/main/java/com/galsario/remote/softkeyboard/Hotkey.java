/*
 * Base for the hotkey panels: turns drawable resources into ImageViews and switches their
 * background images. makeDrawable decodes a resource as a nine-patch once, caches it by resource
 * id, and gives each caller a fresh copy. makeHotkeyViewFor9Drawable and invalidate both use it
 * and fall back to a plain bitmap if it throws.
 */
package com.galsario.remote.softkeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Hotkey {
	////////////////////////////////////////////////////////////
	// PRIVATE VARIALS
	///////////////////////////////////////////////////////////
	private Context mContext;
	/**
	 * Cache from resource id to its nine-patch drawable. Only makeDrawable fills it and nothing
	 * clears it, so each resource is decoded once for each Hotkey instance.
	 */
	private Map<Integer, Drawable> mHotkeyDrawableMap;
	
	////////////////////////////////////////////////////////////
	// PUBLIC FUNCTION
	///////////////////////////////////////////////////////////
	public Hotkey (Context context) {
		this.mContext = context;
		mHotkeyDrawableMap = new HashMap<Integer, Drawable>();
	}

	/**
	 * Width is scaled by the given factor but height always by 1.7, e.g. a 40×30 image with scale
	 * 2.8 comes out 112×51. The final true asks createBitmap to filter while scaling.
	 */
	protected Drawable makeHotkeyDrawable (int res, float scale) {
		Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), res);

		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		//每个图标的高宽
		int newWidth = width;
		int newHeight = height;

		//计算缩放
		float scaleWidth = scale;
		float scaleHeigth = (float) 1.7;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeigth);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, newWidth,
				newHeight, matrix, true);
		return new BitmapDrawable(mContext.getResources(), resizedBitmap);
	}
	
	/**
	 * Decodes with decodeResource and wraps the bitmap as a nine-patch on every call, bypassing
	 * the cache.
	 */
	protected Drawable makeHotkey9Drawable (int id) {
		Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), id);
		NinePatch npImage =
	      new NinePatch(bitmapOrg, bitmapOrg.getNinePatchChunk(), null);
		return new NinePatchDrawable(mContext.getResources(), npImage);
	}
	
	/**
	 * Sets the drawable as the view's content image, unlike makeHotkeyViewFor9Drawable, which sets
	 * it as the background.
	 */
	protected View makeHotkeyView (int ID, Drawable d) {
		ImageView hotKey = new ImageView(mContext);
		hotKey.setId(ID);
		hotKey.setImageDrawable(d);
		return hotKey;
	}
	
	/**
	 * The image is set as the background, so a nine-patch stretches to whatever size the layout
	 * gives the view. Any exception from makeDrawable falls back to a plain bitmap of the same
	 * resource, which is not cached.
	 */
	protected View makeHotkeyViewFor9Drawable (int ID, int drawableRes, float scale) {
		ImageView hotKey = new ImageView(mContext);
		hotKey.setId(ID);
		try {
			hotKey.setBackgroundDrawable(makeDrawable(drawableRes));
		} catch (Exception e) {
			hotKey.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(mContext.getResources(), drawableRes)));
		}
		return hotKey;
	}
	
	protected Drawable makeDrawable (int res) throws IOException {
		Drawable cacheDrawable = mHotkeyDrawableMap.get(res);
		if (cacheDrawable == null) {
			InputStream is = mContext.getResources().openRawResource(res);
			Bitmap bitmap   = BitmapFactory.decodeStream(is);
			is.close();
			NinePatch npImage = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
			cacheDrawable = new NinePatchDrawable(mContext.getResources(), npImage);
			mHotkeyDrawableMap.put(res, cacheDrawable);
		}
		// Each view gets its own drawable over the cached image, with its own bounds.
		return cacheDrawable.getConstantState().newDrawable(mContext.getResources());
	}
	
	/**
	 * Replaces the view's background with the image for resid, with the same fallback as
	 * makeHotkeyViewFor9Drawable; v must be an ImageView, or the cast throws.
	 */
	protected void invalidate (View v, int resid) {
		try {
			((ImageView)v).setBackgroundDrawable(makeDrawable(resid));
		} catch (Exception e) {
			((ImageView)v).setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(mContext.getResources(), resid)));
		}
	}
}
