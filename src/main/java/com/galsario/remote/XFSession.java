/*
 * Keeps one app-wide login session for a native jingle client, with its state held in static
 * fields. XFLogin and XFLogout load stored credentials, set an in-between status and post LOGIN or
 * LOGOUT messages to a handler thread, which makes the native calls. A background STListener loop
 * keeps fetching the native status and passes it to statusUpdate. Its handlers map that status to
 * a LOGIN_ST value, may queue a logout or a login retry, and call setStatus. The instance observes
 * itself, so every change setStatus does not suppress becomes a BC_XF_ST_UPDATE broadcast.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.security.Coder;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;
import com.galsario.remote.utils.ThreadHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class XFSession extends Observable implements Observer {
	
	private static XFSession	    mInstance		= null;
	private static STListener	    mStListener	    = null;
	private static Context			mContext;
	private static String           mEmail;
    private static String           mPasswd;
    /**
     * Set true by XFLogout and false by XFLogin. LoginServer does nothing while it is true, so a
     * timer retry queued before a user logout is dropped.
     */
    private static boolean          mUILogout;
    /**
     * Set whenever a logout is queued and cleared only by a native quit status. While it is set,
     * every error report goes straight to LogoutServer and skips the error switch.
     */
    private static boolean          mPerformLogout;
    /**
     * When true, setStatus stores the status but sends no broadcast. Error handling sets it;
     * XFLogout and a native start status clear it.
     */
    private static boolean          mSkipNotify     = false;
    private static int              mLoginErr;
    /**
     * Volatile because caller threads, the Timer thread and the listener thread all read and write
     * it.
     */
    private static volatile int     mLoginSt;
    
    /**
     * One Timer thread runs every one-second login retry scheduled by XFLogin and LoginServer.
     */
    private final Timer timer = new Timer();

    private static final String TAG = "XF";
    private static final boolean DEBUG = false;

	// Runs the native login and logout calls on the handler thread
	class XFHandler extends Handler
	{
		public XFHandler(){
		}
		public XFHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on the XFHandlerThread looper, so queued native logins and logouts run one at a
		 * time, in posting order, off the caller's thread. Any other message code only reaches the
		 * base handler.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Common.JINGLE_TYPE_LOGIN:
				nativeLogin();
				break;
			case Common.JINGLE_TYPE_LOGOUT:
				nativeLogout();
				break;
			}
			super.handleMessage(msg);
		}
	}
	private static XFHandler	mHandler;
	
	/**
	 * Resets every static field to its idle value and starts the thread whose looper mHandler
	 * uses. getInstance calls this only once.
	 */
	private XFSession( Context context ){
		mContext		= context;
		mEmail		= null;
        mPasswd		= null;
		mUILogout	= false;
        mPerformLogout  = false;
        mSkipNotify     = false;
        mLoginErr       = 0;
        // Starts logged out, the only state XFLogin acts on right away.
        mLoginSt        = Common.LOGIN_ST_LOGOUT;
        HandlerThread thread = new HandlerThread("XFHandlerThread");
        thread.start();
        mHandler = new XFHandler(thread.getLooper());
	}
	
	/**
	 * Synchronized so two first callers cannot build two sessions. The context passed on later
	 * calls is ignored; use setContext to change it.
	 */
	synchronized public static XFSession getInstance( Context context ) {
		if ( mInstance == null ) {
			mInstance = new XFSession( context );
			// Registering itself as its own observer is what turns setStatus notifications into
			// broadcasts in update.
			mInstance.addObserver(mInstance);
		}
		return mInstance;
	}

	public void closeSTListener(){
        if ( mStListener != null ) {
            mStListener.close();
            mStListener = null;
        }
	}

	/**
	 * Creates at most one listener; calling again while one exists does nothing.
	 */
	public void startSTListener(){
        if ( mStListener == null ) {
        	mStListener = new STListener();
        	mStListener.start();
        }
	}

	public void setContext( Context context ){
		mContext  = context;
	}

	public int getStatus(){
		return XFSession.mLoginSt;
	}

	/**
	 * The status is always stored, but observers hear of it only when mSkipNotify is false. A
	 * suppressed state can still be read through getStatus.
	 */
	public void setStatus( int st ){
		XFSession.mLoginSt = st;
		if ( !XFSession.mSkipNotify ) {
			setChanged();
			notifyObservers( XFSession.mLoginSt );
		}
	}

	/**
	 * Ignores both arguments and reads the static fields, so the broadcast carries mLoginSt and
	 * mLoginErr as they are when it is sent.
	 */
	@Override
	public void update( Observable observable, Object data ) {
		Intent intent = new Intent("BC_XF_ST_UPDATE");
		Bundle bundle = new Bundle();
		bundle.putInt( "Status", XFSession.mLoginSt );
		// An error code is attached only for LOGIN_ST_LOGERR; for other states the receiver gets
		// the status alone.
		if ( Common.LOGIN_ST_LOGERR == XFSession.mLoginSt ) {
			bundle.putInt( "ErrorCode", XFSession.mLoginErr );
		}
		intent.putExtras( bundle );
		mContext.sendBroadcast( intent );
	}

    private void setAccountInfo( String email, String pwd ){
        XFSession.mEmail    = email;
        XFSession.mPasswd   = pwd;
    }

    private void AESCryptoUpdate()
    {
        String key              = null;
        String value            = null;
        String encryptValue     = null;
        String decryptValue     = null;
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(XFSession.mContext);
        key = "SP_KEY_XF_PWD";
        value = settings.getString( key, "" );
        if( !TextUtils.isEmpty( value ) ) {
            try {
                decryptValue = Coder.AESEncryptor.decrypt( "AES_KEY_PLACEHOLDER", value );
            } catch ( Exception e ) {
            }
            
            if( !TextUtils.isEmpty(decryptValue) )
            {
                CryptoObfuscator cryptoObs = CryptoObfuscator.getInstance(XFSession.mContext);
                encryptValue =  cryptoObs.encrypt(decryptValue);
                key = "SP_KEY_XF_PWD_ENHANCED";
                settings.edit().putString(key, encryptValue).commit();
            }
            settings.edit().putString( "SP_KEY_XF_PWD", "" ).commit();
        }
    }

    /**
     * Returns true, and stores email and password in the static fields, only when both are
     * non-empty after decryption. A decrypt exception is logged and gives false. On false the
     * previously loaded credentials stay in place.
     */
    private boolean getAccount(){
    	boolean	bRet = false;
    	SharedPreferences settings = Common.getDefaultPrefs(XFSession.mContext);
    	String email = settings.getString( "SP_KEY_XF_EMAIL", "" );
    	String value = settings.getString( "SP_KEY_XF_PWD_ENHANCED", "" );
        String decryptValue     = null;
    	
    	if( !TextUtils.isEmpty( email ) && !TextUtils.isEmpty( value ) ){
            try {
                CryptoObfuscator cryptoObs = CryptoObfuscator.getInstance(XFSession.mContext);
                decryptValue = cryptoObs.decrypt(value);
            } catch ( Exception e ) {
                Log.e(TAG, "decrypt:"+e.toString());
            }
            
    		if ( !TextUtils.isEmpty( email ) && !TextUtils.isEmpty( decryptValue ) ){
    			setAccountInfo( email, decryptValue );
    			bRet = true;
    		}
    	}
    	return bRet;
    }

    /**
     * Re-enables notifications so the outcome of the logout reaches the UI even after an error
     * suppressed them.
     */
    public void XFLogout(){
        XFSession.mUILogout = true;
        XFSession.mSkipNotify = false;

        if ( Common.LOGIN_ST_LOGOUT == XFSession.mLoginSt  ) {
            // Ignore duplicate logout request and reset to logout to raise into notification
            setStatus( Common.LOGIN_ST_LOGOUT );
        } else {
            // Makes any error that arrives before the native quit lead back to LogoutServer rather
            // than to a re-login.
            XFSession.mPerformLogout = true;
            setStatus( Common.LOGIN_ST_LOGOUTING );
            XFSession.mHandler.sendMessage( XFSession.mHandler.obtainMessage( Common.JINGLE_TYPE_LOGOUT ) );
        }
    }

	/**
	 * Does nothing when no stored account loads. Otherwise: LOGINED re-sends LOGINED, and LOGOUT
	 * posts a native login. Any other state, such as LOGOUTING or LOGGING, retries through
	 * LoginServer after 1000 ms.
	 */
	public void XFLogin(){
		if ( true == getAccount() ) {
		    XFSession.mUILogout = false;

		    if (Common.LOGIN_ST_LOGINED == XFSession.mLoginSt) {
	            // ignore duplicate login request while logged in and raise to notification and login UI
                setStatus( Common.LOGIN_ST_LOGINED );
            } else if (Common.LOGIN_ST_LOGOUT != XFSession.mLoginSt){
		        // The retry runs on the Timer thread and checks mUILogout and the stored account
		        // again before acting.
		        timer.schedule(new TimerTask(){
    		        @Override
    		        public void run() {
    		        	XFSession.this.LoginServer();
    		        }
    		    }, 1000L );
		    } else {
		        // The status moves off LOGOUT before posting, so a second XFLogin in the meantime
		        // takes the retry branch instead of posting another login.
		        setStatus( Common.LOGIN_ST_LOGGING_FIXME );
		        XFSession.mHandler.sendMessage( XFSession.mHandler.obtainMessage( Common.JINGLE_TYPE_LOGIN ) );
		    }
		}
	}

	/**
	 * Decides like XFLogin, but says nothing when already logged in and stops once a UI logout has
	 * been requested. It reschedules itself each second while the state is neither LOGINED nor
	 * LOGOUT. For example, during LOGOUTING it waits until a native quit maps the state to LOGOUT,
	 * then posts the login.
	 */
	private void LoginServer() {
	    if ( false == XFSession.mUILogout ) {
            if (getAccount()) {
                if ( Common.LOGIN_ST_LOGINED == XFSession.mLoginSt ) {
                    // already logged in, nothing to do
                } else if ( Common.LOGIN_ST_LOGOUT != XFSession.mLoginSt ) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            XFSession.this.LoginServer();
                        }
                    }, 1000L);
                } else {
                    setStatus( Common.LOGIN_ST_LOGGING_FIXME );
                    XFSession.mHandler.sendMessage( XFSession.mHandler.obtainMessage( Common.JINGLE_TYPE_LOGIN ) );
                }
            }
        }
	}

    /**
     * Does the same as the else branch of XFLogout but leaves mUILogout and mSkipNotify alone, so
     * a pending login retry still runs. It does nothing when the state is already LOGOUT.
     */
    private void LogoutServer() {
        if ( Common.LOGIN_ST_LOGOUT != XFSession.mLoginSt ) {
            XFSession.mPerformLogout = true;
            setStatus( Common.LOGIN_ST_LOGOUTING );
            XFSession.mHandler.sendMessage( XFSession.mHandler.obtainMessage( Common.JINGLE_TYPE_LOGOUT ) );
        }
    }

	/**
	 * Runs on the handler thread with whatever credentials getAccount last loaded.
	 */
	private void nativeLogin() {
        JNILib.nativeJingleLogin( XFSession.mEmail, XFSession.mPasswd );
	}

    private void nativeLogout() {
        JNILib.nativeJingleLogout();
    }

    private void enableSTListener(boolean value){
		if(value){
			JNILib.nativeSetOption( Consts.CLIENT_OPT_JINGLE_LISTEN, 1 );
        }else{
			JNILib.nativeSetOption( Consts.CLIENT_OPT_JINGLE_LISTEN, 0 );
        }
	}

	/**
	 * Turns listening on, then handles each fetched status on this thread until halted. setStatus
	 * and the broadcasts triggered by native events therefore come from this thread.
	 */
	private class STListener extends ThreadHelper {
		@Override
		public void run() {
			enableSTListener(true);
			while( !isHalt() ) {
				XFStatusBean obj = JNILib.nativeGetJingleStatus();
				statusUpdate( obj );
			}
		}

		@Override
		protected void onClose() {
			enableSTListener(false);
		}
	}

	/**
	 * Unknown values map to LOGIN_ST_NONE, the same as LOGIN_ST_NONE itself.
	 */
	public static String getSTName( int Status ) {
		String retStr;

		switch ( Status ) {
			case Common.LOGIN_ST_NONE:
				retStr = "LOGIN_ST_NONE";	
				break;
			case Common.LOGIN_ST_CANCEL:
				retStr = "LOGIN_ST_CANCEL";	
				break;
			case Common.LOGIN_ST_LOGOUT:
				retStr = "LOGIN_ST_LOGOUT";	
				break;
			case Common.LOGIN_ST_LOGGING:
				retStr = "LOGIN_ST_LOGGING";	
				break;
			case Common.LOGIN_ST_LOGINED:
				retStr = "LOGIN_ST_LOGINED";	
				break;
			case Common.LOGIN_ST_LOGERR:
				retStr = "LOGIN_ST_LOGERR";	
				break;
			case Common.LOGIN_ST_LOGOUTING:
				retStr = "LOGIN_ST_LOGOUTING";	
				break;
			case Common.LOGIN_ST_LOGGING_FIXME:
				retStr = "LOGIN_ST_LOGGING_FIXME";	
				break;
			case Common.LOGIN_ST_START:
				retStr = "LOGIN_ST_START";	
				break;
			default:
				retStr = "LOGIN_ST_NONE";	
			break;
		}

		return retStr;
	}
	
	
	// Maps a native jingle status to the login status
	private void saveStatus( int status ) {
	    // Starts from the current status, so a native status outside the five mapped ones sends
	    // the current status again.
	    int mSt = XFSession.mLoginSt;
	    switch ( status ) {
	    case Common.XFLIB_ST_START:
	        mSt = Common.LOGIN_ST_START;
	        break;
	    case Common.XFLIB_ST_LOGGING:
	        mSt = Common.LOGIN_ST_LOGGING;
	        break;
	    case Common.XFLIB_ST_LOGGED:
	        mSt = Common.LOGIN_ST_LOGINED;
	        break;
	    case Common.XFLIB_ST_ERROR:
	        mSt = Common.LOGIN_ST_LOGERR;
	        break;
	    case Common.XFLIB_ST_QUIT:
	        mSt = Common.LOGIN_ST_LOGOUT;
	        break;
	    default:
	        break;
	    }
	    
        setStatus( mSt );
	}
	
	/**
	 * Native statuses other than the five listed are ignored, with no setStatus call.
	 */
	private void statusUpdate(XFStatusBean status) {
	    switch ( status.getStatus() ) {
		case Common.XFLIB_ST_START:
			// A native start status turns notifications back on after an error has suppressed them.
			XFSession.mSkipNotify = false;
			saveStatus(status.getStatus());
			break;
		case Common.XFLIB_ST_LOGGING:
			saveStatus(status.getStatus());
			break;
		case Common.XFLIB_ST_LOGGED:
			stHandleLogged(status);
			break;
		case Common.XFLIB_ST_ERROR:
			stHandleError(status);
			break;
		case Common.XFLIB_ST_QUIT:
			stHandleQuit(status);
			break;
	    }
	}

	private void stHandleLogged(XFStatusBean status) {
        saveStatus(status.getStatus());
	}

	/**
	 * Example: an unauthorized error with the network up sets mLoginErr and broadcasts LOGERR with
	 * ErrorCode. Notifications are then suppressed and a logout is queued, so LOGOUTING is stored
	 * without a broadcast.
	 */
	private void stHandleError(XFStatusBean status) {
	    int error = status.getErrorCode();

        // An error report with no error code is ignored, with no status change.
        if( Common.XFLIB_ERROR_NONE == error )
        	return;
        	
        if( XFSession.mPerformLogout ) // Always performed logout action if there's pending user's logout action
            LogoutServer();
        else {
            boolean logout = false;
            boolean login = false;
            boolean skipNotify = false;
            switch ( error ) {
            case Common.XFLIB_ERROR_NONE:
                break;
            case Common.XFLIB_ERROR_UNAUTHORIZED:
            case Common.XFLIB_ERROR_XMPP_THE_ACCOUNT_INVALID:
            case Common.XFLIB_ERROR_XMPP_THE_REGISTER_ALREADY:
            case Common.XFLIB_ERROR_XMPP_THE_LOGIN_DNS:
                logout = true;
                XFSession.mLoginErr = error;
                skipNotify = true;
                break;
            // Here suppression starts before saveStatus, so LOGERR is stored without a broadcast,
            // and then a logout and a fresh login follow.
            default:
                logout = true;
                login  = true;
                XFSession.mSkipNotify = true;
                break;
            }
            
            // For the four listed errors this call has not yet set mSkipNotify, so the LOGERR
            // broadcast can still go out carrying mLoginErr.
            saveStatus(status.getStatus());
            
    	    // With no network the login retry is cancelled and the error code is kept for the
    	    // broadcast, as for the listed errors.
    	    if( !NetworkHelper.isNetworkAvailable(XFSession.mContext) ){
    	    	logout = true;
    	    	login = false;
    	    	XFSession.mLoginErr = error;
    	    	skipNotify = true;
    	    }
    	    
    	    if( skipNotify )
                XFSession.mSkipNotify = true;
    	    
    	    if( logout )
                LogoutServer();
    	    
    	    // Runs after the logout was queued, so the login sees LOGIN_ST_LOGOUTING and retries each
    	    // second until LOGIN_ST_LOGOUT.
    	    if( login )
                LoginServer();
        }
	}

	/**
	 * A native quit ends any pending logout, so later errors go through the error switch again. It
	 * then maps to LOGOUT, which lets a waiting LoginServer retry post its login.
	 */
	private void stHandleQuit(XFStatusBean status){
	    if( XFSession.mPerformLogout )
            XFSession.mPerformLogout = false;

	    saveStatus(status.getStatus());
	}


}
