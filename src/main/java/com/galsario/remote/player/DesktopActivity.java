/*
 * Runs a live remote-desktop session on screen. onCreate picks a renderer from the native render
 * type, stacks gesture touch, trackpad, soft keyboard, hotkey bar and control panel views in one
 * layout, and links them through a shared ZoomControl whose observers push zoom and offset changes
 * to the renderer and the SessionContext. Panels, timers and the window-size observer post events
 * to mHandler, so layout, dialog and benchmark updates run on the main thread. The session ends
 * when the native status wait returns, when the free trial runs out, on a license-error broadcast,
 * or when the user confirms the quit dialog, and each path sets its own result code.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.dialog.GestureHintDialog;
import com.galsario.remote.dialog.GestureTrackpadHintDialog;
import com.galsario.remote.dialog.SimpleAlertDialog;
import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.pad.R;
import com.galsario.remote.session.support.GenericKeySupport;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.support.GenericTrackballSupport;
import com.galsario.remote.session.support.MouseTouchSupport;
import com.galsario.remote.session.trackpad.MousePanel;
import com.galsario.remote.softkeyboard.Softkeyboard;
import com.galsario.remote.touch.ControlPanel;
import com.galsario.remote.touch.HdTouchSupport;
import com.galsario.remote.touch.TouchSupport;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The result codes set before finishing are -1 or 0 from the native wait task, 202 when the free
 * trial runs out and Common.BREAK_ACTIVITY when the user confirms quitting; the license-error
 * receiver finishes without setting one.
 */
public class DesktopActivity extends Activity {

    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;
    private ControlPanel mControlPanel;
    private MousePanel mMousePanel;
    private Softkeyboard mSoftkeyboard;
    private IDesktopRenderer mSurface;
    private TopRelativeLayout mMainLayout;
    private TextView mTextView;
    /**
     * Both hint flags are saved and restored with the instance state, so a rotation or recreation
     * neither shows the gesture hint a second time nor loses the checkbox choice.
     */
    private boolean mIsShowHintDlgChkbox = true;
    private boolean mIsShowHintDlg = true;
    /**
     * Created only when the benchmark overlay is built, and cancelled in onDestroy; cancelling an
     * unscheduled Timer is harmless.
     */
    private final Timer mBenchmarkTimer = new Timer();
    private final int mBenchmarkTimerInterval = 1000;
    private View.OnTouchListener mOnTouchListener;
    private View.OnKeyListener mKeyListener = new GenericKeySupport();

    private static final int DIALOG_QUIT_CONFIRM_ID = 100;
    private static final int DIALOG_SESSION_WELCOME_ID = DIALOG_QUIT_CONFIRM_ID + 1;
    private static final int DIALOG_TRACKPAD_WELCOME_ID = DIALOG_SESSION_WELCOME_ID + 1;

    /**
     * With the value 1, the integer math in setCursorPos gives 1 * 3 / 2 = 1, so the cursor image
     * sits one pixel up and left of the requested point.
     */
    private int mHotspotX = 1;
    private int mHotspotY = 1;
    private ImageView mImageCursor;
    private TouchSupport mTouchSupport;
    /**
     * Remaining trial time in milliseconds: 300 000 (five minutes) in free mode, otherwise 0,
     * which turns the countdown off. onTick keeps it updated and it is saved with the instance
     * state, so a recreated activity continues from the time left instead of starting over.
     */
    private long mFreeTrialTimeout = (Common.isFreeMode() ? 300 * 1000 : 0);
    private CountDownTimer mFreeTrialTimer;
    private SessionContext mSessionContext;
    private boolean mEnableSmoothVideo = true;
    private ZoomControl mZoomControl = new ZoomControl();
    private final GenericTrackballSupport mTrackballSupport = new GenericTrackballSupport();
    private final GenericMotionSupport mMotionSupport =  new GenericMotionSupport();
    private SharedPreferences mSettings = null;

    private SessionContext.VideoMode mVideoMode;

    private SimpleAlertDialog mFreeTrialTimeoutDlg;

    /**
     * Blocks on a background thread in the native session-status wait and finishes the activity
     * when that call returns. The Handler argument is passed to execute but never read.
     */
    class WaitConnectThread extends AsyncTask<Handler, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Handler ...params)
        {
            int ret = JNILib.nativeSessionStatusWait();
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            if (!isCancelled())
            {
                // The native return -2 becomes result -1, and any other value becomes 0; for
                // example, a return of 3 also gives 0.
                DesktopActivity.this.setResult((result == -2) ? -1 : 0);
                DesktopActivity.this.finish();
            }
        }
    }
    /**
     * Started once at the end of onCreate and cancelled in onDestroy. AsyncTask then skips
     * onPostExecute, so a closing activity does not set a second result.
     */
    private WaitConnectThread mWaitCloseTask = new WaitConnectThread();

    /**
     * All session UI events go through this handler: panel requests, window resizes, trial
     * warnings and benchmark ticks. Each must be posted from a thread other than the UI thread or
     * sent to it directly.
     */
    private Handler mHandler = new SessionEventHandler () {
        private int count = 0;

        // The first timeStart + 1 benchmark ticks are skipped, and every displayed tick adds
        // timePeriodSec to the elapsed time shown in the overlay.
        private int timeStart = 5;
        private double timePeriodSec = 1;
        private double timeDuration = 0;

        @Override
        public void handleMessage(Message message)
        {
          switch(message.what)
          {
              case SessionEventHandler.SESSION_EVENT_SHOW_HINTS: // show gesture hints without checkbox
                  showHintsDialog(false);
                  break;
              case SessionEventHandler.SESSION_EVENT_SWITCH_MODE: // touch mode changed
                  int mode = message.arg1;
                  // arg1 is an ordinal of TouchMode; a value outside values() would throw
                  // ArrayIndexOutOfBoundsException here.
                  switchMode(SessionEventHandler.TouchMode.values()[mode]);
                  break;

              case SessionEventHandler.SESSION_EVENT_TOOGLE_HOTKEY_BAR: // toggle hotkey bar
                  mSoftkeyboard.toggleHotkey();
                  break;
              case SessionEventHandler.SESSION_EVENT_VISIBLE_RECT_CHANGED: // surface size changed
              {
                  Bundle b = message.getData();
                  int neww = b.getInt("w");
                  int newh = b.getInt("h");
                  @SuppressWarnings("unused")
                  int oldw = b.getInt("oldw");
                  @SuppressWarnings("unused")
                  int oldh = b.getInt("oldh");

                  mMousePanel.setSurfaceSize(neww, newh);
                  mControlPanel.setSurfaceSize(neww, newh);

                  // Auto-pan upward is requested when the last touch point, or in trackpad mode
                  // the cursor image's top margin, now falls below the shrunken visible height, so
                  // the spot being worked on stays in view.
                  boolean autoPan = false;
                  if ( mTouchSupport.getHistoryTouchPoint().y > newh) {
                      autoPan = true;
                  }

                  if ( mTouchMode == SessionEventHandler.TouchMode.TRACKPAD_MODE )
                  {
                      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageCursor.getLayoutParams();
                      if ( lp.topMargin > newh ) {
                          autoPan = true;
                      }
                  }

                  DisplayMetrics dm = getResources().getDisplayMetrics();

                  // The hidden height becomes bottom padding under key 1. For example, a display
                  // 1080 pixels high with newh 700 gives padding 380. When the full height comes
                  // back, the padding returns to 0 and the view pans down.
                  if ( newh != dm.heightPixels )
                  {
                      mZoomControl.setPaddingBottom(1, dm.heightPixels- newh, autoPan ? ZoomControl.AutoPanMode.UP:ZoomControl.AutoPanMode.UNDEFINED);
                  }
                  else
                  {
                      mZoomControl.setPaddingBottom(1, 0, ZoomControl.AutoPanMode.DOWN);
                  }
               }
               break;
              // Posted by the trial countdown in its last minute. The dialog is not created while
              // the activity is finishing, which would fail on a dying window.
              case 201: // free trial timeout warning
              {
                  if ( !isFinishing() )
                  {
                      mFreeTrialTimeoutDlg = new SimpleAlertDialog(DesktopActivity.this, DesktopActivity.this, 201);
                      mFreeTrialTimeoutDlg.show();
                  }
              }
              break;
              // Trial over: any warning dialog still open is dismissed before finishing, and the
              // caller receives result 202.
              case 202: // free trial timeout
              {
                  if ( mFreeTrialTimeoutDlg != null )
                  {
                      mFreeTrialTimeoutDlg.dismiss();
                  }

                  DesktopActivity.this.setResult(202);
                  DesktopActivity.this.finish();
              }
              break;
              case SessionEventHandler.SESSION_EVENT_UPDATE_BENCHMARK: // benchmark timer
              {
                  // The post-increment makes the test true for the first time when count is 6, so
                  // with a 1000 ms period starting at delay 0 the first update appears on the
                  // seventh tick, about six seconds in.
                  if (this.count++ > timeStart) {
                  	BenchmarkBean bean = new BenchmarkBean();
                    JNILib.nativeGetBenchmark(bean, mBenchmarkTimerInterval);
                    if (mTextView != null) {
                    	// Adds one second for each displayed update. Ticks skipped by the count
                    	// check are not counted, so the shown time runs behind the session by
                    	// those seconds.
                    	timeDuration += timePeriodSec;
                        String conn_ext;
                        // UPnP is shown as UPNP. STUN and the relays above it show per-channel
                        // info. Anything lower is shown as LAN.
                        if (Common.CONN_XF_UPNP == bean.m_conn_type)
                        	conn_ext = "UPNP";
                        else if (bean.m_conn_type >= Common.CONN_XF_STUN)
                        	conn_ext = "V:" + bean.m_video_channel_info + " A:" + bean.m_audio_channel_info + " C:" + bean.m_command_channel_info + " R:" + bean.m_control_channel_info;
                        else
                        	conn_ext = "LAN";

                        // Example: timeDuration 75 shows as 1:15, m_cpu 0.253 shows as 25.3%, and
                        // m_bps 256000 >> 7 shows as 2000. Each group prints current(min<avg>max).
                        mTextView.setText(String.format("Time[%d:%02d] CPU:%.1f%% Fps:%02d(%02d<%02d>%02d) Bps:%02d(%02d<%02d>%02d)kb Rtt:%02d(%02d<%02d>%02d) Ping:%02d(%02d<%02d>%02d) Render:%s%s %s",
                            (int)(timeDuration/60),
                            (int)(timeDuration%60),
                            bean.m_cpu * 100.0,
                            bean.m_fps, bean.m_fps_min, bean.m_fps_avg, bean.m_fps_max,
                            bean.m_bps >> 7, bean.m_bps_min >> 7, bean.m_bps_avg >> 7, bean.m_bps_max >> 7, // 128b => 1kb
                            bean.m_rtt, bean.m_rtt_min, bean.m_rtt_avg, bean.m_rtt_max,
                            bean.m_ping, bean.m_ping_min, bean.m_ping_avg, bean.m_ping_max,
                            bean.m_opt_dual_decode ? "Dual" : "Single",
                            SessionContext.toRenderTypeString(mVideoMode.mRenderType),
                            conn_ext
                            ));
                        }
                  }
               }
              break;
              default:
                  break;
          }

        }
    };

    /**
     * Field initializers run in order, so this has to follow mHandler; placed above it, it would
     * receive null.
     */
    private final WindowSizeObserver mWindowSizeObserver = new WindowSizeObserver(mHandler);
    private SessionEventHandler.TouchMode mTouchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
    /**
     * The bottom padding is keyed by the control panel's layout id, apart from key 1 used for
     * window resizes and mouse_panel_bar used in switchMode. The mouse panel's bottom margin moves
     * with it so both sit above the shown panel.
     */
    private ControlPanel.ControlPanelStateChangeListener mControlPanelListener = new ControlPanel.ControlPanelStateChangeListener(){

               @Override
               public void onControlPanelStateChanged(ControlPanel controlPanel, boolean shown) {
                   int newBottom = shown ? controlPanel.getHeight() : 0;
                   mMousePanel.setBottomMargin(newBottom);
                   mZoomControl.setPaddingBottom(R.id.controlpanel_layout, newBottom, ZoomControl.AutoPanMode.UNDEFINED);
               }};

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry the server description under ServerInfoBean's canonical
        // class name and a "smooth_video" flag; a missing extras bundle throws a
        // NullPointerException at the next lines.
        final ServerInfoBean info = (ServerInfoBean) bundle.getSerializable(ServerInfoBean.class.getCanonicalName());
        mEnableSmoothVideo = bundle.getBoolean("smooth_video");
        mSettings = Common.getDefaultPrefs(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The screen is kept on unless the AUTOLOCK preference is set, which lets the device lock
        // during a session.
        if ( !mSettings.getBoolean("AUTOLOCK", false) )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // report server version to Flurry
        HashMap<String, String> FlurryParam = new HashMap<String, String>();
        FlurryParam.put("SERVER_VERSION", NetworkHelper.intToIp(info.getVersion()));
        FlurryParam.put("SERVER_TYPE", Common.getServerType(info.getType()));
        FlurryAgent.logEvent("TRYAUTH-SERVER_VERSION", FlurryParam);

        SessionContext ssctx = SessionContext.getDefaultSession();
        mSessionContext = ssctx;
        // The session's display format is set to the remote desktop size before the video mode is
        // read, and the renderer below is built for that size.
        ssctx.setDisplayFormat(info.getWidth(), info.getHeight());

        mVideoMode = mSessionContext.getVideoMode();
        // The smooth-video choice from the intent is written into the shared video mode, so later
        // readers of the session's video mode see it too.
        mVideoMode.mSupportSmoothVideo = mEnableSmoothVideo;

        // The native render type chooses the surface implementation. An unknown type means the
        // native context was recreated, so the activity closes without building a UI.
        switch (mVideoMode.mRenderType) {
            case SessionContext.RENDER_TYPE_NATIVE:
            case SessionContext.RENDER_TYPE_HARDWARE:
            case SessionContext.RENDER_TYPE_JELLYBEAN:
                mSurface = new DesktopTextureView(this, ssctx, mVideoMode.mRenderType);
                break;
            case SessionContext.RENDER_TYPE_GL:
                mSurface = new DesktopGLView(this, ssctx);
                break;
            case SessionContext.RENDER_TYPE_CANVAS:
                mSurface = new DesktopView(this, ssctx);
                break;
            case SessionContext.RENDER_TYPE_UNKNOWN:
                Log.e(TAG, "DesktopActivity::onCreate native context recreated");
                finish();
                return;
            default:
                throw new IllegalArgumentException("invalid render type: " + mVideoMode.mRenderType);
        }
        mSurface.setTargetView(mMainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The zoom control knows the remote video size first, then gains observers that apply each
        // zoom change to the renderer and to the native session. The surface callback feeds it the
        // renderer's surface size.
        mZoomControl.setVideoSize(info.getWidth(), info.getHeight());
        mZoomControl.addObserver(new RendererZoomListener(mSurface));
        mZoomControl.addObserver(new SessionContextZoomListener(ssctx));
        mSurface.setCallback(new SurfaceCallback(mZoomControl));

        // Gesture touch handling uses the server type from the intent and the shared zoom control;
        // MouseTouchSupport wraps it as the layout's default touch listener, which switchMode sets
        // back in gesture mode.
        mTouchSupport = new HdTouchSupport(this, info.getType());
        mTouchSupport.setZoomControl(mZoomControl);

        mOnTouchListener = new MouseTouchSupport(mTouchSupport);

        // The layout is focusable and takes focus so that hardware key events reach mKeyListener
        // and the soft keyboard.
        mMainLayout = new TopRelativeLayout(this);
        mMainLayout.setFocusable(true);
        mMainLayout.setFocusableInTouchMode(true);
        mMainLayout.setOnTouchListener(mOnTouchListener);
        mMainLayout.setOnGenericMotionListener(mMotionSupport);
        mMainLayout.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        mMainLayout.requestFocus();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
        mSurface.setTargetView(mMainLayout, lp);

        // The control panel posts mode switches, hint requests and hotkey toggles to mHandler. The
        // listener keeps padding and the mouse panel's margin in step with the panel.
        mControlPanel = new ControlPanel(DesktopActivity.this, mMainLayout, mHandler, mEnableSmoothVideo);
        mControlPanel.setStateChangeListener(mControlPanelListener);

        mMousePanel = new MousePanel(this, mMainLayout);
        mMousePanel.initTrackpadTouchSupport(info, mZoomControl);

        RelativeLayout.LayoutParams layoutParamsControl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsControl.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageCursor = new ImageView(this);

        mImageCursor.setImageResource(R.drawable.cursor);
        mImageCursor.setVisibility(View.GONE);
        mMainLayout.addView(mImageCursor, layoutParamsControl);

        // Two- and three-finger taps in gesture mode and finger taps on the trackpad all go to the
        // control panel.
        mTouchSupport.setTwoFingerTapListener(mControlPanel);
        mTouchSupport.setThreeFingerTapListener(mControlPanel);
        mMousePanel.setFingerTapListener(mControlPanel);

        mZoomControl.addObserver(new RendererZoomListener(mSurface));

        mSoftkeyboard = new Softkeyboard(this, getResources().getConfiguration());
        mSoftkeyboard.enableHotkey(info.getType(), mMainLayout);
        mMainLayout.setSoftkeyboard(mSoftkeyboard);
        mMainLayout.setOnKeyListener(mKeyListener);

        RelativeLayout.LayoutParams layoutParamsKeyboard = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsKeyboard.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsKeyboard.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mMainLayout.addView(mSoftkeyboard.getImageView(), layoutParamsKeyboard);

        // Run once here and again on every configuration change, since a hardware keyboard may be
        // attached or removed.
        updateKeyboardIconVisibility();

        // benchmark
        if (bundle.getString("server_name").toLowerCase().startsWith("dvmtest")) {
            mTextView = new TextView(this);
            mTextView.setBackgroundColor(getResources().getColor(R.color.black));
          mTextView.setTextColor(Color.WHITE);
            mTextView.setPadding(2, 2, 2, 2);

            RelativeLayout.LayoutParams layoutParamsBenchmark = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsBenchmark.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsBenchmark.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mMainLayout.addView(mTextView, layoutParamsBenchmark);

            // The timer fires on a background thread. It only posts SESSION_EVENT_UPDATE_BENCHMARK
            // so that all UI work runs through mHandler on the main thread.
            mBenchmarkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // call back to main thread
                    mHandler.sendEmptyMessage(SessionEventHandler.SESSION_EVENT_UPDATE_BENCHMARK);
                }
            }, 0, mBenchmarkTimerInterval);
        }

        // The native wait begins only after the whole UI is built; its completion is what ends the
        // session from the native side.
        mWaitCloseTask.execute(mHandler);

        setContentView(mMainLayout);

    }

    @Override
    public void onStart(){
        super.onStart();

        // The receiver is registered here and unregistered in onStop, so the pair must stay in
        // these two callbacks or unregisterReceiver will throw.
        FlurryAgent.onStartSession(this, Common.getFlurryKey());
        IntentFilter filter = new IntentFilter();
        filter.addAction("LICENSE_ERROR");
        registerReceiver(mReceiver, filter);
        return;
    }

    @Override
    protected void onPause() {
        // On pause the session moves to background mode: the window-size observer, the renderer
        // and audio are stopped, and CLIENT_OPT_BACKGROUND_SESSION is set to 1. onResume reverses
        // each step.
        mWindowSizeObserver.onPause();

        super.onPause();
        mSurface.pause();
        // The background-session option is set to 1 while paused and back to 0 on resume,
        // together with stopping and restarting audio.
        JNILib.nativeSetOption(Consts.CLIENT_OPT_BACKGROUND_SESSION, 1);
        JNILib.nativeAudioStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWindowSizeObserver.onResume();

        mSurface.resume();
        JNILib.nativeSetOption(Consts.CLIENT_OPT_BACKGROUND_SESSION, 0);
        JNILib.nativeAudioStart();

        // The gesture hint is shown only if it has not been shown yet in this activity, the
        // HINTCHECK preference allows it and the stored touch mode ordinal is gesture mode.
        if (mIsShowHintDlg &&
        	mSettings.getBoolean("HINTCHECK", true) &&
        	(SessionEventHandler.TouchMode.values()[mSettings.getInt("SP_KEY_TOUCH_MODE", 0)] == SessionEventHandler.TouchMode.GESTURE_MODE))
            showHintsDialog(mIsShowHintDlgChkbox);

        // Each resume starts a countdown from whatever time remains, ticking once per second.
        if ( mFreeTrialTimeout > 0 ) {
            mFreeTrialTimer = new CountDownTimer(mFreeTrialTimeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    mFreeTrialTimeout = millisUntilFinished;
                    // The window (59 000, 60 000] ms is one tick wide, so the 201 warning is
                    // posted on the tick that lands in the last minute, not on every tick after
                    // it.
                    if ( mFreeTrialTimeout <= 1 * 60 * 1000 && mFreeTrialTimeout > 59 * 1000 )
                        mHandler.sendEmptyMessage(201);
                }
                @Override
                public void onFinish() {
                    mHandler.sendEmptyMessage(202);
                }
            };
            mFreeTrialTimer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
          FlurryAgent.onEndSession(this);
        // Paired with registerReceiver in onStart.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the benchmark timer thread so no more SESSION_EVENT_UPDATE_BENCHMARK messages are
        // posted after destruction.
        mBenchmarkTimer.cancel();

        if ( mFreeTrialTimer != null )
            mFreeTrialTimer.cancel();

        // cancel(false) does not interrupt the blocking native wait; it only stops onPostExecute
        // from finishing the activity again later.
        mWaitCloseTask.cancel(false);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;

        // Each dialog is built once by id through the managed-dialog API. Per-show settings such
        // as the checkbox are applied in onPrepareDialog.
        switch (id) {
            case DIALOG_QUIT_CONFIRM_ID:
                final AlertDialog alertDlg = new AlertDialog.Builder(DesktopActivity.this)
          .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(R.string.session_quit_title)
                .setMessage(R.string.session_quit_message)
                .setPositiveButton(R.string.session_quit_position_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // BREAK_ACTIVITY marks a quit chosen by the user, compared with 202 for trial
                    // timeout.
                    DesktopActivity.this.setResult(Common.BREAK_ACTIVITY);
                    DesktopActivity.this.finish();
                }
                })
                .setNegativeButton(R.string.session_quit_negative_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create();

                dialog = alertDlg;
                break;
            case DIALOG_SESSION_WELCOME_ID:
            {
                final GestureHintDialog hintDlg = new GestureHintDialog(this);
                hintDlg.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Set only when the dialog is actually shown, so onResume stops offering
                        // the gesture hint once the user has seen it.
                        mIsShowHintDlg  = false;
                    }} );

                dialog = hintDlg;
                break;
            }
            case DIALOG_TRACKPAD_WELCOME_ID:
            {
                dialog = new GestureTrackpadHintDialog(DesktopActivity.this, SessionEventHandler.TouchMode.TRACKPAD_MODE);
                break;
            }

        }
        return dialog;
    }

  /**
   * The bundle is read only for the two hint dialogs; the quit dialog is shown without a bundle,
   * so bundle is null there and must not be read in the default branch.
   */
  protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        switch (id) {
            case DIALOG_SESSION_WELCOME_ID:
            {
                GestureHintDialog hintDlg = (GestureHintDialog)dialog;
                hintDlg.showCheckBox(bundle.getBoolean("bShowChkbox"));
                break;
            }
            case DIALOG_TRACKPAD_WELCOME_ID:
            {
                GestureTrackpadHintDialog trackPadHintDlg = (GestureTrackpadHintDialog)dialog;
                trackPadHintDlg.showCheckBox(bundle.getBoolean("bShowChkbox"));
                break;
            }
            default:
                break;
        }

        super.onPrepareDialog(id, dialog, bundle);
    }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
      // Saves the remaining trial milliseconds along with the hint flags so onResume can restart
      // the countdown from that point.
      outState.putBoolean("mIsShowHintDlg", mIsShowHintDlg);
      outState.putBoolean("mIsShowHintDlgChkbox", mIsShowHintDlgChkbox);
      outState.putLong("mFreeTrialTimeout", mFreeTrialTimeout);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
      mIsShowHintDlg = savedInstanceState.getBoolean("mIsShowHintDlg");
      mIsShowHintDlgChkbox = savedInstanceState.getBoolean("mIsShowHintDlgChkbox");
      mFreeTrialTimeout = savedInstanceState.getLong("mFreeTrialTimeout");
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Records the checkbox choice so that it survives recreation through the saved state, then shows
   * the managed gesture hint with the choice in its bundle.
   */
  private void showHintsDialog(boolean bShowChkbox)
  {
      mIsShowHintDlgChkbox = bShowChkbox;

      Bundle bundle = new Bundle();
      bundle.putBoolean("bShowChkbox", bShowChkbox);
      showDialog(DIALOG_SESSION_WELCOME_ID, bundle);
  }

  /**
   * Positions the 48 x 48 cursor image at (x, y) within the area left after zoom padding. Near the
   * right or bottom edge the far margin becomes negative by the overshoot; for example, width
   * 1000, image width 48 and x 980 give margin_right = -28.
   */
  public void setCursorPos(int x, int y)
  {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(48, 48);

      int margin_right = 0;
      int margin_bottom = 0;
      int height = mMainLayout.getHeight() - mZoomControl.getPaddingBottom() - mZoomControl.getPaddingTop();
      int width = mMainLayout.getWidth() - mZoomControl.getPaddingLeft() - mZoomControl.getPaddingRight();
      int w = mImageCursor.getWidth();
      int h = mImageCursor.getHeight();

      // The width > 0 check skips edge handling before layout, when the view size is still 0.
      if ( width > 0 && x >= width - w )
          margin_right = width - w - x;

      if ( height > 0 && y >= height - h )
          margin_bottom = height - h - y;

      lp.setMargins(x - mHotspotX * 3 / 2, y - mHotspotY * 3 / 2, margin_right, margin_bottom);

      mImageCursor.setLayoutParams(lp);
  }

  static class SessionContextZoomListener implements Observer
  {
     private final SessionContext mContext;

     public SessionContextZoomListener (SessionContext context)
     {
         this.mContext = context;
     }

     /**
      * The notifying Observable must be a ZoomState, or the cast throws ClassCastException. Its
      * zoom factor and left/top offsets are passed to the native session.
      */
     public void update(Observable observable, Object data) {
         ZoomState zoomState = (ZoomState) observable;

         float zoom = zoomState.getZoom();
         int offsetLeft = zoomState.getOffsetLeft();
         int offsetTop = zoomState.getOffsetTop();

         mContext.setZoom(offsetLeft, offsetTop, zoom);
     }
 }

   private void showTrackpadHintsDialog(boolean isChecked)
  {
      Bundle b = new Bundle();
      b.putBoolean("bShowChkbox", isChecked);
      showDialog(DIALOG_TRACKPAD_WELCOME_ID, b);
  }

  /**
   * Switches between gesture and trackpad input. It sets the native cursor option, the padding
   * under the mouse_panel_bar key, the touch listener and the visibility of the mouse panel and
   * cursor image, then stores the mode that the resize handler later checks.
   */
  public void switchMode(SessionEventHandler.TouchMode mode){

      switch (mode) {
          case GESTURE_MODE:
                  // In gesture mode the remote cursor is drawn (hide option 0) and the local
                  // cursor image is hidden; trackpad mode does the opposite so only one cursor is
                  // visible.
                  JNILib.nativeSetOption(Consts.CLIENT_OPT_HIDE_CURSOR, 0);
                  mZoomControl.setPaddingBottom(R.id.mouse_panel_bar, 0, ZoomControl.AutoPanMode.DOWN);
                  mMainLayout.setOnTouchListener(mOnTouchListener);
                  mMousePanel.hide();
                  hideCursor();
              break;
          case TRACKPAD_MODE:
                  JNILib.nativeSetOption(Consts.CLIENT_OPT_HIDE_CURSOR, 1);
                  // The padding equals the mouse panel's current height, so the panel does not
                  // cover the bottom of the desktop; going back to gesture mode clears it and pans
                  // down.
                  mZoomControl.setPaddingBottom(R.id.mouse_panel_bar, mMousePanel.getHeight(), ZoomControl.AutoPanMode.UNDEFINED);
                  mMainLayout.setOnTouchListener(mMousePanel.getTrackPadTouchSupport());
                  mMousePanel.show();
                  showCursor();

                  // The trackpad hint appears on the first trackpad use or whenever HINTCHECK is
                  // on. commit writes the first-launch flag synchronously, before the dialog
                  // opens.
                  if ( mSettings.getBoolean("SP_KEY_TRACKPAD_FIRST_LAUNCH", true) || mSettings.getBoolean("HINTCHECK", true) )
                  {                
                      mSettings.edit().putBoolean("SP_KEY_TRACKPAD_FIRST_LAUNCH", false).commit();
                      showTrackpadHintsDialog(mSettings.getBoolean("HINTCHECK", true));
                  }

              break;
          default:
              break;
      }

      // The hotkey bar is hidden after every mode switch, including one to the same mode.
      mSoftkeyboard.hideHotkey();
      mTouchMode = mode;
  }

  public void showCursor()
  {
      Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
      // The isShown check keeps the fade from replaying when the cursor is already in the wanted
      // state.
      if ( !mImageCursor.isShown() )
      {
          mImageCursor.startAnimation(fadeIn);
          mImageCursor.setVisibility(View.VISIBLE);
      }
  }

  public void hideCursor()
  {
      Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
      if ( mImageCursor.isShown() )
      {
          mImageCursor.startAnimation(fadeOut);
          mImageCursor.setVisibility(View.GONE);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);

       mSoftkeyboard.onRotateScreen(newConfig);
       updateKeyboardIconVisibility();
       DisplayMetrics dm = getResources().getDisplayMetrics();
       mMousePanel.setSurfaceSize(dm.widthPixels, dm.heightPixels);
   }

   /**
    * Back closes the topmost layer first: the hotkey bar, then the control panel. Only when
    * neither was open does it ask to quit.
    */
   public void onBackPressed(){

       boolean handle = false;
       
       handle = mSoftkeyboard.hideHotkey();
       
       if (!handle)
          handle = mControlPanel.hideControlPanel();
       
       if (!handle)
           showDialog(DIALOG_QUIT_CONFIRM_ID);

   }

   @Override
   public void onAttachedToWindow()
   {
       super.onAttachedToWindow();
       // The window-size observer is attached to and detached from this activity's window along
       // with it, in the mirrored order of the super calls.
       mWindowSizeObserver.onAttachedToWindow(this);
   }

   @Override
   public void onDetachedFromWindow()
   {
       mWindowSizeObserver.onDetachedFromWindow();
       super.onDetachedFromWindow();
   }

   @Override
   public boolean onTrackballEvent(MotionEvent event) {
       // The trackball support gets the event first; the default handling runs only when it
       // declines.
       return mTrackballSupport.onTrackballEvent(event) || super.onTrackballEvent(event);
   }

   protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           // A LICENSE_ERROR broadcast ends the session at once, with no result code set here.
           if (intent.getAction().equals("LICENSE_ERROR")) {
               finish();
           }

       }
   };
   /**
    * Without a hardware QWERTY keyboard the on-screen keyboard icon is offered; with one, the icon
    * and the hotkey bar are both hidden.
    */
   private void updateKeyboardIconVisibility(){
       if ( getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY){
           mSoftkeyboard.showKeyboardIcon();
       }else{
           mSoftkeyboard.hideKeyboardIcon();
           mSoftkeyboard.hideHotkey();
       }
   }

   static class SurfaceCallback implements IDesktopRenderer.Callback
   {
       final ZoomControl mZoomControl;
       public SurfaceCallback (final ZoomControl zoomControl)
       {
           mZoomControl = zoomControl;
       }

       @Override
       public void onSurfaceChanged(int width, int height)
       {
    	   mZoomControl.setSurfaceSize(width, height);
       }
   }
}
