/*
 * Runs a first-launch walkthrough of four pages inside one activity: three picture-and-text pages
 * moved forward by a single button, then an agreement page inflated from a stub into a WebView.
 * The field mPageIndex is the only page state. onClick moves it forward and onBackPressed moves it
 * back, and both pass it to showPage, which rewrites the same shared views. onCreate picks the
 * layout once, from the smaller screen side in dp. Agreeing stores a first-run flag and opens
 * MainActivity, while declining just closes.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

public class FirstOOBEActivity extends Activity implements android.view.View.OnClickListener {
	/**
	 * Screen classes returned by getScreenType; UNKNOWN covers any display whose smaller side is
	 * under 480 dp.
	 */
	public static final int SCREEN_TYPE_UNKNOWN = 0;
	public static final int SCREEN_TYPE_5INCH = 50;
	public static final int SCREEN_TYPE_7INCH = 70;
	public static final int SCREEN_TYPE_10INCH = 100;
	
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;
	
	private int mPageIndex = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* check screen type */
		switch (getScreenType(getWindowManager().getDefaultDisplay())) {
			// The 5- and 7-inch classes get a full-screen window with no title;
			// requestWindowFeature must come before setContentView or the platform throws. UNKNOWN
			// and 10-inch share the default layout.
			case SCREEN_TYPE_5INCH:
			case SCREEN_TYPE_7INCH:
				/* set views */
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setContentView(R.layout.padoobe_7inch);
				break;
			
			default:
				/* set views */
				setContentView(R.layout.padoobe);
				break;
		}
		
		// Only the page button is wired here; the agree and decline buttons exist only after page
		// 3 inflates the stub, so showPage wires them.
		Button oobeBtn = (Button) findViewById(R.id.oobe_btn);
        oobeBtn.setOnClickListener(this);
                
        /* show page */
        showPage(mPageIndex);
	}
    
	@Override
    public void onClick(View view) {
		/* check id */
		switch (view.getId()) {
			case R.id.oobe_btn:
				/* show page */
				if (mPageIndex < 3) {
					showPage(++mPageIndex);
				}
				break;
				
			case R.id.agreebtn:
				/* set first activity */
				SharedPreferences prefs = Common.getDefaultPrefs(getApplicationContext());
			    // commit writes synchronously, so the flag is stored before MainActivity starts.
			    prefs.edit().putBoolean("FIRSTRUN", false).commit();
			    
			    /* start main */
		       	Intent intent = new Intent(this, MainActivity.class);
	    		startActivity(intent);
				
				// Finishing takes the walkthrough off the back stack, so Back from MainActivity
				// does not return here.
				finish();
				break;
				
			case R.id.declinebtn:
				finish();
				break;				
		}
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, Common.getFlurryKey());
	}

	@Override
	public void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onBackPressed() {
		/* show page */
		if (mPageIndex > 0 && mPageIndex < 3) {
			showPage(--mPageIndex);
		} else {
			super.onBackPressed();
		}
	}
	
	private void showPage(int pageIndex) {
		/* views */
		TextView title = (TextView) findViewById(R.id.oobe_title);
		ImageView pic = (ImageView) findViewById(R.id.oobe_pic);
		TextView desc = (TextView) findViewById(R.id.oobe_desc);
		Button button = (Button) findViewById(R.id.oobe_btn);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.oobe_layout);
		TextView desc1 = (TextView) findViewById(R.id.oobe_desc1);
		TextView desc2 = (TextView) findViewById(R.id.oobe_desc2);
		ViewStub stub = (ViewStub) findViewById(R.id.eulastub);
		
		/* set view by page */
		switch (pageIndex) {
			case 0:
				/* get app name */
				String appName = getString(R.string.app_name);
				
				// Prefers the installed package's label; if the lookup throws, the app_name
				// resource read above stays in use.
				try {
					ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
					appName = getPackageManager().getApplicationLabel(appInfo).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				/* set layout */
				layout.setVisibility(View.VISIBLE);
				stub.setVisibility(View.GONE);
				
				/* set pic */
				pic.setImageResource(R.drawable.oobe_welcome);
				pic.setVisibility(View.VISIBLE);
				
				/* set text */
				title.setText(getString(R.string.oobe_welcome_title, appName));
				desc.setText(getString(R.string.oobe_welcome_desc, appName));
				desc.setVisibility(View.VISIBLE);
				button.setText(R.string.oobe_welcome_button);
				desc1.setVisibility(View.GONE);
				desc2.setVisibility(View.GONE);
				break;
				
			case 1:
				/* set layout */
				layout.setVisibility(View.VISIBLE);
				stub.setVisibility(View.GONE);
				
				/* set pic */
				pic.setImageResource(R.drawable.oobe_install);
				pic.setVisibility(View.VISIBLE);
				
				/* set text */
				title.setText(R.string.oobe_install_title);
				desc.setText(R.string.oobe_install_desc);
				desc.setVisibility(View.VISIBLE);
				button.setText(R.string.oobe_install_button);
				desc1.setVisibility(View.VISIBLE);
				desc2.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				/* set layout */
				layout.setVisibility(View.VISIBLE);
				stub.setVisibility(View.GONE);
				
				/* set pic */
				pic.setImageResource(R.drawable.oobe_complete);
				pic.setVisibility(View.VISIBLE);
				
				/* set text */
				title.setText(R.string.oobe_complete_title);
				// INVISIBLE rather than GONE keeps the description's space, so the page does not
				// shift.
				desc.setVisibility(View.INVISIBLE);
				button.setText(R.string.oobe_complete_button);
				desc1.setVisibility(View.GONE);
				desc2.setVisibility(View.GONE);
				break;
				
			// Setting the ViewStub VISIBLE inflates its layout, which supplies the agree and
			// decline buttons and the WebView looked up below.
			case 3:
				/* set layout */
				layout.setVisibility(View.GONE);
				
				/* inflate stub eula layout */
				stub.setVisibility(View.VISIBLE);
								
				/* set button */
				Button agree = (Button) findViewById(R.id.agreebtn);
				agree.setOnClickListener(this);
				Button decline = (Button) findViewById(R.id.declinebtn);
				decline.setOnClickListener(this);
				
				WebView webv = (WebView) findViewById(R.id.eula);
				WebSettings web_set = webv.getSettings();
				// JavaScript is enabled so the javascript: URL can run; it is issued before the
				// local asset page is loaded into the same WebView.
				web_set.setJavaScriptEnabled(true);
				webv.loadUrl("javascript:colorflag=false;");
				webv.loadUrl("file:///android_asset/V11_EULA_110503.html");
				
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/* super */
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Classifies by the smaller side in dp, which is pixels divided by density. Example: 1200x1920
	 * px at density 2.0 gives 600 dp, so 7-inch; 800x1280 at 2.0 gives 400 dp, so UNKNOWN. Each
	 * later threshold overrides the earlier ones, so the largest one met wins.
	 */
	public int getScreenType(Display display) {
		int screenType = SCREEN_TYPE_UNKNOWN;
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		int screenTypeInDP = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
		
		if (screenTypeInDP >= 480) {
			screenType = SCREEN_TYPE_5INCH;
		}
		if (screenTypeInDP >= 600) {
			screenType = SCREEN_TYPE_7INCH;
		}
		if (screenTypeInDP >= 720) {
			screenType = SCREEN_TYPE_10INCH;
		}
		
		return screenType;
	}
}
