/*
 * A Handler with no overrides of its own, holding the message codes for session UI events in
 * groups by hundreds and the touch mode choices; WindowSizeObserver sends code 103.
 */
package com.galsario.remote.player;

import android.os.Handler;

public class SessionEventHandler extends Handler
{
    public static final int SESSION_EVENT_SHOW_HINTS = 100;
    public static final int SESSION_EVENT_SWITCH_MODE = 101;
    public static final int SESSION_EVENT_TOOGLE_HOTKEY_BAR = 102;
    public static final int SESSION_EVENT_VISIBLE_RECT_CHANGED = 103;

    public static final int SESSION_EVENT_SHOW_FREE_TRAIL_HINTS = 201;
    public static final int SESSION_EVENT_SHOW_FREE_TRAIL_TIMEOUT = 202;

    public static final int SESSION_EVENT_UPDATE_BENCHMARK = 301;

    public enum TouchMode {
        GESTURE_MODE,
        TRACKPAD_MODE
    }
}
