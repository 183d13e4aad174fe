/*
 * Stub: a plain stand-in for the outside analytics service (com.umeng.a.a_2) that PlayerActivity
 * reports to. Nothing is sent anywhere: each call writes one line to the log.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private static final String TAG = "Analytics";

    /** Records an event. */
    public static void a(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /** Records an event with its value. */
    public static void a(Context context, String event, String value) {
        Log.i(TAG, "event " + event + "=" + value);
    }

    /** Marks a session's resume. */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** Marks a session's pause. */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
