// Stand-in for the Umeng analytics agent. It sends nothing; it records every event and page
// call in memory so a test can read them (getEvents, getPages, clear).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();
    private static final List<String> pages = new ArrayList<>();
    private static boolean activityDurationTrack = true;
    private static boolean catchUncaughtExceptions;
    private static boolean debugMode;
    private static boolean checkDevice;

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    /** "start:" + page name. */
    public static synchronized void onPageStart(String page) {
        pages.add("start:" + page);
    }

    /** "end:" + page name. */
    public static synchronized void onPageEnd(String page) {
        pages.add("end:" + page);
    }

    /** "resume:" + the context's class name. */
    public static synchronized void onResume(Context context) {
        pages.add("resume:" + context.getClass().getSimpleName());
    }

    /** "pause:" + the context's class name. */
    public static synchronized void onPause(Context context) {
        pages.add("pause:" + context.getClass().getSimpleName());
    }

    public static synchronized void onKillProcess(Context context) {
        pages.add("kill");
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void setCheckDevice(boolean enabled) {
        checkDevice = enabled;
    }

    /** Test hook: the event ids given to onEvent, in order. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /** Test hook: the page/session calls, in order. */
    public static synchronized List<String> getPages() {
        return new ArrayList<>(pages);
    }

    /** Test hook: forgets what was recorded. */
    public static synchronized void clear() {
        events.clear();
        pages.clear();
    }
}
