/*
 * Gathers the app's shared integer and string codes, used as message, dialog, status, error,
 * request and preference-key values, together with a few static helpers. Distribution-dependent
 * behaviour reads one private release code: free mode, sharing, the tracking key, the store link
 * prefix, the rating link and the store name each switch on it. Display metrics are shared static
 * state that must be stored with setDisplayMetrics before getDisplayMetrics is called, which
 * otherwise throws. getDefaultPrefs picks the preference store through isEnableDBCrypt.
 * selectVideoMode reads processor, GPU, board and SDK details and writes a render, decoder and
 * thread choice into a caller's VideoMode.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.galsario.remote.SessionContext;
import com.galsario.remote.security.EnhancedSharedPreference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
	/* Database Keys */
	public static final int DB_KEY_ID = 0;
	public static final int DB_KEY_NAME = 1;
	public static final int DB_KEY_ADDR = 2;
	public static final int DB_KEY_PWD = 3;
	public static final int DB_KEY_PORT = 4;
	public static final int DB_KEY_RESOLUTION = 5;
	public static final int DB_KEY_SAVE_TYPE = 6;
	public static final int DB_KEY_WORK_TYPE = 7;
	public static final int DB_KEY_UID = 8;
	public static final int DB_KEY_JID = 9;
	public static final int DB_KEY_ONLINE = 10;
	public static final int DB_KEY_HWADDR = 11;
	public static final int DB_KEY_NETDEVTYPE = 12;

	/* Session Status */
	public static final int SESSION_ST_IDLE = -1;
	public static final int SESSION_ST_CONNECTING = 0;
	public static final int SESSION_ST_RUNNING = 1;
	/* Connect Cancel Code */
	public static final int CONNECT_CANCEL = -1;
	public static final int CONNECT_DROP = -2;
	public static final int CONNECT_PAUSE = -3;

	/**
	 * The all-zero IPv4 address written in dotted form.
	 */
	public static final String IP_NULL = "0.0.0.0";
	public static final int DEFAULT_PORT = 6783;

	public static final int SERVER_FROM_LAN = -1;
	public static final int SERVER_FROM_WAN = -2;

	/* Confirm Activity */
	public static final String RESOLUTION_SERVER_NATIVE = "server_native";
	/**
	 * The fixed sizes are two numbers joined by an underscore, as in 1024_768; the two native
	 * values carry no numbers.
	 */
	public static final String RESOLUTION_CLIENT_NATIVE = "client_native";
	public static final String RESOLUTION_1280_800 = "1280_800";
	public static final String RESOLUTION_1280_720 = "1280_720";
	public static final String RESOLUTION_1280_768 = "1280_768";
	public static final String RESOLUTION_1366_768 = "1366_768";
	public static final String RESOLUTION_1024_768 = "1024_768";
	public static final String RESOLUTION_1024_600 = "1024_600";
	public static final String RESOLUTION_800_600 = "800_600";

	public static final int MAC_MANUAL = 0;
	public static final int MAC_LAN = 1;
	public static final int MAC_WAN = 2;
	public static final int MAC_NONE = -1;

	/* MainActivity */
	public static final int REQUEST_DESKTOP_SESSION = 100;
	public static final int REQUEST_EDIT_SERVER = 102;
	/* Server Types */
	public static final int SERVER_TYPE_IPAD = 0;
	public static final int SERVER_TYPE_IPHONE = 1;
	public static final int SERVER_TYPE_ANDROID = 2;
	public static final int SERVER_TYPE_MAC = 3;
	public static final int SERVER_TYPE_LINUX = 4;
	public static final int SERVER_TYPE_WIN = 5;
	public static final int SERVER_TYPE_IPODTOUCH = 6;
	/* Probe Status. */
	public static final int VERIFY_FAILED = -99;
	public static final int STREAMER_NOT_SUPPORT = -98;

	/* Control Message */
	public static final int CONTROL_MSG_UP = 0;
	public static final int CONTROL_MSG_DOWN = 1;
	public static final int CONTROL_MSG_MOVE = 2;
	public static final int CONTROL_MSG_LONGPRESS = 3;
	public static final int CONTROL_MSG_DRAG = 4;
	public static final int CONTROL_MSG_ZOOM = 5;
	/**
	 * Equal to MOUSE_MSG_WHEELMOVE, and CONTROL_MSG_ZOOM shares the value 5 with
	 * MOUSE_MSG_LBUTTONDOWN, so a control code cannot be told from a mouse code by its number
	 * alone.
	 */
	public static final int CONTROL_MSG_WHEELMOVE = 11;
	public static final int CONTROL_MSG_SPECIAL_KEY = 66;
	public static final int CONTROL_MSG_SPECIAL_EVENT = 96;
	public static final int CONTROL_MSG_UNICODE = 64;

	/* WM Message */
	public static final int MOUSE_MSG_LBUTTONDOWN = 5;
	public static final int MOUSE_MSG_LBUTTONUP = 6;
	public static final int MOUSE_MSG_RBUTTONDBLCLK = 7;
	public static final int MOUSE_MSG_RBUTTONDOWN = 8;
	public static final int MOUSE_MSG_RBUTTONUP = 9;
	public static final int MOUSE_MSG_MOUSEMOVE = 10;
	public static final int MOUSE_MSG_WHEELMOVE = 11;
	public static final int MOUSE_MSG_LBUTTONCLK = 12;
	public static final int MOUSE_MSG_RBUTTONCLK = 13;
	public static final int MOUSE_MSG_MBUTTONDOWN = 14;
	public static final int MOUSE_MSG_MBUTTONUP = 15;
	public static final int MOUSE_MSG_MOVEREL = 138;

	/* Dialog */
	public static final int DIALOG_PROGRESS_BAR_PROBE = 2;
	/**
	 * Dialog ids in this block, DIALOG_CONNECT_ABORT and the later dialog block together run from
	 * 2 to 15 with no repeats, so a new id has to avoid all three groups.
	 */
	public static final int DIALOG_INPUT_PASSWORD = 3;
	public static final int DIALOG_NETWORK_WARNING = 4;
	public static final int DIALOG_LONG_CLICK_MENU = 5;
	public static final int DIALOG_EXIT_APP = 6;
	public static final int DIALOG_HELP_LAYOUT = 7;
	/* UI */
	public static final int VIBRATE_TIME = 20;
	public static final int UPDATE_FRAMESIZE_TEXT = -3;
	public static final int UPDATE_NETWORK_STATUS = -4;
	public static final int SCREEN_ANIMATION = 2;

	/* D-Pad */
	public static final int SWITCH_PREVIOUS = 1;
	public static final int SWITCH_NEXT = 2;

	/* Renderer */
	public static final int DECODER_SINGLE_THREAD = 1;
	/**
	 * Thread modes chosen by selectVideoMode, which writes one of these two into
	 * VideoMode.mThreadType.
	 */
	public static final int DECODER_DUAL_THREAD = 2;

	/* Managed Dialog */
	public static final int DIALOG_CONNECT_ABORT = 8;

	/* Jingle Status */
	public static final int JINGLE_TYPE_LOGIN = 0;
	public static final int JINGLE_TYPE_LOGOUT = 1;
	public static final int JINGLE_LISTEN_STATUS = 2;

	/* User Tracking (Flurry Key) */
	private static boolean bReleaseMode = true;
	// Selects the distribution variant (tracking key, market links, features).
	private static int iReleaseKeyCode = 0;

	/* Streamer Status */
	public static final int XFLIB_ERROR_NONE = 0;
	/**
	 * Streamer errors fall into separate ranges: 0 to 16 here, 100 and 101 plus 200 to 204 for the
	 * XMPP errors, and 1000 to 1002 for registration, so the range alone tells the group.
	 */
	public static final int XFLIB_ERROR_XML = 1;
	public static final int XFLIB_ERROR_STREAM = 2;
	public static final int XFLIB_ERROR_VERSION = 3;
	public static final int XFLIB_ERROR_UNAUTHORIZED = 4;
	public static final int XFLIB_ERROR_TLS = 5;
	public static final int XFLIB_ERROR_AUTH = 6;
	public static final int XFLIB_ERROR_BIND = 7;
	public static final int XFLIB_ERROR_CONNECTION_CLOSED = 8;
	public static final int XFLIB_ERROR_DOCUMENT_CLOSED = 9;
	public static final int XFLIB_ERROR_SOCKET = 10;
	public static final int XFLIB_ERROR_NETWORK_TIMEOUT = 11;
	public static final int XFLIB_ERROR_MISSING_USERNAME = 12;
	public static final int XFLIB_ERROR_SOCKET_CONNECT = 13;
	public static final int XFLIB_ERROR_SOCKET_CLOSE = 14;
	public static final int XFLIB_ERROR_GMAILADDRESS = 15;
	public static final int XFLIB_ERROR_GAMILPASSWORD = 16;
	/* Streamer Status: Register New Account */
	public static final int XFLIB_ERROR_REGISTER_UNKNOWN = 1000;
	public static final int XFLIB_ERROR_REGISTER_NAME_EXIST = 1001;
	public static final int XFLIB_ERROR_REGISTER_EMAIL_EXIST = 1002;
	/* Streamer Error */
	public static final int XFLIB_ERROR_XMPP_SOCKET = 100;
	public static final int XFLIB_ERROR_XMPP_THE_OTHER_SIDE_EXIT = 101;
	public static final int XFLIB_ERROR_XMPP_THE_ACCOUNT_INVALID = 200;
	public static final int XFLIB_ERROR_XMPP_THE_LOGIN_ALREADY = 201;
	public static final int XFLIB_ERROR_XMPP_THE_REGISTER_ALREADY = 202;
	public static final int XFLIB_ERROR_XMPP_THE_LOGOUT_TIMEOUT = 203;
	public static final int XFLIB_ERROR_XMPP_THE_LOGIN_DNS = 204;

	/* Streamer Status: CONNECT_TYPE */
	public static final int CONN_UNKOWN = -1;
	/**
	 * Types with the LO prefix take 0 and 1 and those with XF take 2 to 6, so any value of 2 or
	 * more is one of the XF types.
	 */
	public static final int CONN_LO_AUTO_DISCOVERY = 0;
	public static final int CONN_LO_MANUAL_ADD = 1;
	public static final int CONN_XF_UPNP = 2;
	public static final int CONN_XF_STUN = 3;
	public static final int CONN_XF_UDPRELAY = 4;
	public static final int CONN_XF_TCPRELAY = 5;
	public static final int CONN_XF_SSLRELAY = 6;

	/* Streamer Status: Xmpp Status */
	public static final int XFLIB_ST_NONE = 0;
	public static final int XFLIB_ST_START = 1;
	public static final int XFLIB_ST_LOGGING = 2;
	public static final int XFLIB_ST_LOGGED = 3;
	public static final int XFLIB_ST_ERROR = 4;
	public static final int XFLIB_ST_REGISTERING = 5;
	public static final int XFLIB_ST_REGISTERED = 6;
	public static final int XFLIB_ST_QUIT = 7;

	/* Login Status */
	public static final int LOGIN_ST_NONE = 0;
	public static final int LOGIN_ST_CANCEL = 1;
	public static final int LOGIN_ST_LOGOUT = 2;
	public static final int LOGIN_ST_LOGGING = 3;
	public static final int LOGIN_ST_LOGINED = 4;
	public static final int LOGIN_ST_LOGERR = 5;
	public static final int LOGIN_ST_LOGOUTING = 6;
	public static final int LOGIN_ST_LOGGING_FIXME = 7;
	public static final int LOGIN_ST_START = 8;

	/* Active, Thread Type */
	public static final int THREAD_TYPE_GET_SERVER_INFO = 4;
	public static final int THREAD_TYPE_GET_JINGLE_SERVER_INFO = 5;
	public static final int THREAD_TYPE_AUTO_LOGIN = 8;
	public static final int THREAD_TYPE_LAN_PROBE = 9;
	public static final int THREAD_TYPE_LAN_DISCOVERY = 10;

	/* BroadCast Streamer Status */
	public static final String BC_XF_ST_UPDATE = "BC_XF_ST_UPDATE";
	public static final String BC_LICENSE_ERROR = "LICENSE_ERROR";
	public static final String CRYPTO_AES128_KEY = "YOUR_AES_KEY_16B";
	public static final byte CRYPTO_STORAGE_SALT[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/* Rating */
	public static final int FREE_HINT = 201;
	/**
	 * 201 to 203 are reused: these rating codes and BREAK_ACTIVITY share their values with
	 * XFLIB_ERROR_XMPP_THE_LOGIN_ALREADY through XFLIB_ERROR_XMPP_THE_LOGOUT_TIMEOUT, so each code
	 * is unique only within its own group.
	 */
	public static final int FREE_TIMEOUT = 202;

	/* Acknowledge authentication message. */
	public static final int ACK_AUTH_ACCEPT = 0;
	/**
	 * Authentication replies use 0 to 9, then jump to 128 to 130 for the three XDISPLAY
	 * rejections.
	 */
	public static final int ACK_AUTH_REJECT = 1;
	public static final int ACK_AUTH_BUSY = 2;
	public static final int ACK_CONNECT_FAILED = 3;
	public static final int ACK_AUTH_FEAT_NOT_SUPPORT = 4;
	public static final int ACK_AUTH_PLUGIN_NOT_REQUIREMENT = 5;
	public static final int ACK_AUTH_CAMERA_NONE = 6;
	public static final int ACK_AUTH_CAMERA_USED = 7;
	public static final int ACK_AUTH_PLUGIN_NOT_SUPPORT_WIN = 8;
	public static final int ACK_AUTH_PLUGIN_NOT_SUPPORT_MAC = 9;
	public static final int ACK_AUTH_XDISPLAY_NO_EXTRA_DISPLAY_PORT = 128;
	public static final int ACK_AUTH_XDISPLAY_NON_WIN7 = 129;
	public static final int ACK_AUTH_XDISPLAY_NON_VIRTUAL_DRIVER = 130;

	/* Acknowledge current activity should be finished. */
	public static final int BREAK_ACTIVITY = 203;

	/* Preference */
	public static final String PRES = "remote_info";
	/**
	 * Keys into SharedPreferences; changing a string here makes values saved under the old string
	 * unreachable through the new key.
	 */
	public static final String SP_KEY_FIRST_RUN = "FIRSTRUN";
	public static final String SP_KEY_HINT_CHECK = "HINTCHECK";
	public static final String SP_KEY_AUTO_LOCK = "AUTOLOCK";
	public static final String SP_KEY_TOUCH_MODE = "SP_KEY_TOUCH_MODE";
	public static final String SP_KEY_SHOW_SCROLLBAR = "SP_KEY_SHOW_SCROLLBAR";
	public static final String SP_KEY_COMPATIBLE_MODE = "SP_KEY_COMPATIBLE_MODE";
	public static final String SP_KEY_NETWORK_DEGRADATION = "SP_KEY_NETWORK_DEGRADATION";
	public static final String SP_KEY_LAUNCH_TIMES = "TIMES";
	public static final String SP_KEY_USR_TRACK = "USRTRACK";
	public static final String SP_KEY_ASK_RATING = "ASK_RATING";
	public static final String SP_KEY_XF_EMAIL = "SP_KEY_XF_EMAIL";
	// Use enhanced version
	public static final String SP_KEY_XF_PWD = "SP_KEY_XF_PWD_ENHANCED";
	/**
	 * Keeps the earlier key string, which differs from SP_KEY_XF_PWD's value, so entries under the
	 * two keys do not overwrite each other.
	 */
	public static final String SP_KEY_XF_PWD_OLD = "SP_KEY_XF_PWD";
	public static final String SP_KEY_TRACKPAD_FIRST_LAUNCH = "SP_KEY_TRACKPAD_FIRST_LAUNCH";

	/* Dialog */
	public static final int DIALOG_UPDATE = 11;
	public static final int DIALOG_RATING = 10;
	public static final int DIALOG_LICENSE_ERROR = 9;
	// Separate dialog status for connection lost.
	public static final int DIALOG_CONNECTION_LOST = 12;
	public static final int DIALOG_INTERRUPT_PROMPT = 13;
	public static final int DIALOG_WRONG_PASSWORD = 14;
	public static final int DIALOG_STREAMER_NEED_UPGRADE = 15;

	/**
	 * The same flag gates getFlurryKey: only when it is false does that method return the debug
	 * key.
	 */
	public static final boolean isReleaseMode() {
		return bReleaseMode;
	}

	public static final boolean isFreeMode() {
		// Release codes 1 to 4 and 99 count as free; every other code, including the initial 0,
		// does not.
		switch (iReleaseKeyCode) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 99:
			return true;
		default:
			return false;
		}
	}

	public static final boolean isEnableShare() {
		// Sharing is turned off only for release codes 8 and 9.
		switch (iReleaseKeyCode) {
		case 8:
		case 9:
			return false;
		default:
			return true;
		}
	}

	public static final boolean isEnableContactUs() {
		switch (iReleaseKeyCode) {

		default:
			return true;
		}
	}

	public static final int getReleaseKeyCode() {
		return iReleaseKeyCode;
	}

	public static final boolean isEnableGameMode() {
		return false;
	}

	public static final boolean isEnableSendLog() {
		return false;
	}

	public static final boolean isEnableInternetDiscovery() {
		return true;
	}

	public static final boolean isEnableOTP() {
		return false;
	}

	/*
	 * True: use EnhancedSharedPreference. False: use the default
	 * SharedPreferences.
	 */
	public static final boolean isEnableDBCrypt() {
		return false;
	}

	public static final SharedPreferences getDefaultPrefs(Context ctx) {
		// Since isEnableDBCrypt returns false, this returns the context's default
		// SharedPreferences; the EnhancedSharedPreference path is taken only when that method
		// returns true.
		return isEnableDBCrypt() ? EnhancedSharedPreference.getInstance(ctx) : PreferenceManager
				.getDefaultSharedPreferences(ctx);
	}

	public static final boolean isEnableNetworkDegradation() {
		return false;
	}

	/**
	 * This member function will return specific app link.
	 **/
	public static final String getShareThisPrefixLink() {
		// Release code 5 swaps in a different store's prefix; every other code, 0 included, keeps
		// this one. Both strings end in an empty query value.
		String strPrefixLink = "http://market.android.com/details?id=";

		switch (iReleaseKeyCode) {

		case 5:
			strPrefixLink = "http://www.amazon.com/gp/mas/dl/android?p=";
			break;
		}

		return strPrefixLink;
	}

	public static final String getFlurryKey() {
		String strKey = "YOUR_FLURRY_KEY_DEBUG"; // Debug

		// The debug key is returned only while bReleaseMode is false; in release mode, codes with
		// no case of their own, such as 0 and 5, get the default key.
		if (bReleaseMode) {
			switch (iReleaseKeyCode) {
			case 1:
				strKey = "YOUR_FLURRY_KEY_1";
				break;
			case 2:
				strKey = "YOUR_FLURRY_KEY_2";
				break;
			case 3:
				strKey = "YOUR_FLURRY_KEY_3";
				break;
			case 4:
				strKey = "YOUR_FLURRY_KEY_4";
				break;
			case 6:
				strKey = "YOUR_FLURRY_KEY_6";
				break;
			case 7:
				strKey = "YOUR_FLURRY_KEY_7";
				break;
			case 8:
				strKey = "YOUR_FLURRY_KEY_8";
				break;
			case 9:
				strKey = "YOUR_FLURRY_KEY_9";
				break;
			case 99:
				strKey = "YOUR_FLURRY_KEY_99";
				break;
			default:
				strKey = "YOUR_FLURRY_KEY_DEFAULT";
				break;
			}
		}
		return strKey;
	}

	public static final String getPaidPackageName() {
		String strKey = "com.galsario.remote.pad";
		switch (iReleaseKeyCode) {
		}
		return strKey;
	}

	public static final Uri getRatingURI(final Context context) {
		// For codes other than 5 and 7 the link is built from the running package name, so it
		// follows whichever package is installed; codes 5 and 7 return fixed web links that ignore
		// the context.
		String strURI = "market://details?id=" + context.getPackageName();

		switch (getReleaseKeyCode()) {

		case 5:
			strURI = "http://www.amazon.com/review/create-review?ie=UTF8&asin=B005EHQGTS&store=";
			break;
		case 7:
			strURI = "http://www.mobihand.com/product.asp?id=669450&n=Galsario-Remote-Desktop-HD";
			break;
		}

		return Uri.parse(strURI);
	}

	public static final String getRatingMarket(final Context context /* unused */) {
		// Store names switch on the same codes as getRatingURI, 5 and 7, so the two methods have
		// to change together when a code is added.
		String strMarket = "Google Play";

		switch (getReleaseKeyCode()) {

		case 5:
			strMarket = "Amazon Appstore";
			break;
		case 7:
			strMarket = "MobiHand";
			break;
		}

		return strMarket;
	}

	public static boolean isEmail(String strString) {
		Pattern p;
		Matcher m;
		// The local part takes letters, digits, underscore, dot and hyphen; then one or more
		// labels each followed by a dot; then a final part built from runs of 2 to 4 letters or
		// digits. Because that last run repeats, a one-character ending fails while a six-letter
		// ending passes as three plus three.
		String strPattern = "^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";
		// The pattern is compiled again on every call, and matches() requires the whole string,
		// not just a substring, to fit.
		p = Pattern.compile(strPattern);
		m = p.matcher(strString);
		return m.matches();
	}

	/**
	 * Shared static state with no synchronization; it stays null until setDisplayMetrics runs.
	 */
	private static DisplayMetrics mMetrics = null;

	public static final void setDisplayMetrics(DisplayMetrics mMet) {
		mMetrics = mMet;
	}

	public static final DisplayMetrics getDisplayMetrics() {
		if (null == mMetrics) {
			// Throws instead of returning null, so a caller reached before setDisplayMetrics fails
			// here rather than on a later dereference.
			throw new UnsupportedOperationException();
		}
		return mMetrics;
	}

	public static final String getServerType(int iServerType) {
		// Codes outside 0 to 6, negative ones included, fall through to this default.
		String strServerType = "Unknown";
		switch (iServerType) {
		case SERVER_TYPE_IPAD:
			strServerType = "IPad";
			break;
		case SERVER_TYPE_IPHONE:
			strServerType = "IPhone";
			break;
		case SERVER_TYPE_ANDROID:
			strServerType = "Android";
			break;
		case SERVER_TYPE_MAC:
			strServerType = "MAC";
			break;
		case SERVER_TYPE_LINUX:
			strServerType = "Linux";
			break;
		case SERVER_TYPE_WIN:
			strServerType = "Windows";
			break;
		case SERVER_TYPE_IPODTOUCH:
			strServerType = "IPodTouch";
			break;
		}
		return strServerType;
	}

	public static void selectVideoMode(SessionContext.VideoMode videoMode, boolean forceCompatible) {

		// Picks render type, decoder type and thread mode from platform, GPU and SDK level.
		final int board_platform = SystemInfo.getBoardPlatform();
		final int gpu_type = SystemInfo.getGPUType();
		// Read only at the end, where a single-core device caps the thread mode.
		final boolean isMultiCore = (SystemInfo.getProcessorNum() > 1) ? true : false;
		
		// Each of the four branches below assigns all three, so these zeros never reach videoMode.
		int iRenderType = 0;
		int iDecoderType = 0;
		int iThreadType = 0;

		// Compatible mode is tested before any SDK check, so it wins on every platform version.
		if (forceCompatible) {
			iRenderType = SessionContext.RENDER_TYPE_CANVAS;
			iDecoderType = SessionContext.DECODER_TYPE_COMMON;
			iThreadType = DECODER_DUAL_THREAD;			
		} else if (Build.VERSION.SDK_INT <= 8) {
			// SDK 8 and below: GPU types 2 and 3 get the GL render on one thread, any other GPU
			// the canvas render on two; the decoder is the common one either way.
			switch (gpu_type) {
				case 2:
				case 3:
					iRenderType = SessionContext.RENDER_TYPE_GL;
					iDecoderType = SessionContext.DECODER_TYPE_COMMON;
					iThreadType = DECODER_SINGLE_THREAD;
					break;
				default:
					iRenderType = SessionContext.RENDER_TYPE_CANVAS;
					iDecoderType = SessionContext.DECODER_TYPE_COMMON;
					iThreadType = DECODER_DUAL_THREAD;
				    break;
			}
		} else if (Build.VERSION.SDK_INT >= 14) {
			// Defaults for SDK 14 and up, kept by any board platform the switch below leaves
			// alone, for example platform 9.
			iRenderType = SessionContext.RENDER_TYPE_NATIVE;
			iDecoderType = SessionContext.DECODER_TYPE_COMMON;
			iThreadType = DECODER_DUAL_THREAD;		
			
			switch (board_platform) {
				case 2:
				case 3:
					// The library load is attempted first, so on SDK 16 and up the outcome of that
					// load alone decides between the surface and Jelly Bean renders; below 16 the
					// surface render is always used.
					if (NativeLibraryUtil.tryLoadLibrary("nvomxadaptor") == true || Build.VERSION.SDK_INT < 16) {
						iRenderType = SessionContext.RENDER_TYPE_SURFACE;
						iDecoderType = SessionContext.DECODER_TYPE_HARDWARE;
						iThreadType = DECODER_SINGLE_THREAD;
					} else {
						iRenderType = SessionContext.RENDER_TYPE_JELLYBEAN;
						iDecoderType = SessionContext.DECODER_TYPE_HARDWARE;
						iThreadType = DECODER_SINGLE_THREAD;
					}
					break;
				// Platforms 4, 10 and 7 switch to the hardware decoder only from SDK 16; below that
				// they keep the SDK 14 defaults rather than falling back to the surface render.
				case 4:
				case 10:
					if (Build.VERSION.SDK_INT >= 16) {
						iRenderType = SessionContext.RENDER_TYPE_JELLYBEAN;
						iDecoderType = SessionContext.DECODER_TYPE_HARDWARE;
						iThreadType = DECODER_SINGLE_THREAD;
					}
					break;
				// For example, SDK 15 on platform 6 gives the surface render with the hardware
				// decoder on one thread, while SDK 17 gives the Jelly Bean render.
				case 5:
				case 6:
				case 8:
					if (Build.VERSION.SDK_INT >= 16) {
						iRenderType = SessionContext.RENDER_TYPE_JELLYBEAN;
						iDecoderType = SessionContext.DECODER_TYPE_HARDWARE;
						iThreadType = DECODER_SINGLE_THREAD;
					} else {
						iRenderType = SessionContext.RENDER_TYPE_SURFACE;
						iDecoderType = SessionContext.DECODER_TYPE_HARDWARE;
						iThreadType = DECODER_SINGLE_THREAD;
					}
					break;
				case 7:
					if (Build.VERSION.SDK_INT >= 16) {
						iRenderType = SessionContext.RENDER_TYPE_JELLYBEAN;
						iDecoderType = SessionContext.DECODER_TYPE_HARDWARE;
						iThreadType = DECODER_SINGLE_THREAD;
					}
					break;
				default:
				    break;
			}
			/*
			 * Special case for Amazon devices on board platform 8
			 */
			if (Build.MANUFACTURER.equals("Amazon") && 8 == board_platform) {
				// Runs after the switch, so on these devices platform 8 drops the hardware choice
				// made above and returns to the SDK 14 defaults.
				iRenderType = SessionContext.RENDER_TYPE_NATIVE;
				iDecoderType = SessionContext.DECODER_TYPE_COMMON;
				iThreadType = DECODER_DUAL_THREAD;
			}
		} else {
			// SDK 9 to 13, the versions between the two checks above: GL render, common decoder,
			// one thread.
			iRenderType = SessionContext.RENDER_TYPE_GL;
			iDecoderType = SessionContext.DECODER_TYPE_COMMON;
			iThreadType = DECODER_SINGLE_THREAD;
		}

		// Applied last so it caps every branch, including compatible mode, which otherwise asks
		// for two threads. For example, a single-core device in compatible mode ends with the
		// canvas render, the common decoder and a single thread.
		if (isMultiCore == false)
			iThreadType = DECODER_SINGLE_THREAD;

		// The caller's VideoMode is filled in place; nothing is returned.
		videoMode.mRenderType = iRenderType;
		videoMode.mDecoderType = iDecoderType;
		videoMode.mThreadType = iThreadType;
	}
}
