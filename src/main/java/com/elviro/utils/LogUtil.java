/*
 * Wraps android.util.Log behind one switch, ENABLE_LOG, so each call writes at the named priority
 * (v, d, i, w, e) only while the switch is true. Overloads without a tag log under TAG, the others
 * pass the caller's tag through, and those with a Throwable hand it to Log so its stack trace is
 * appended.
 */
package com.elviro.utils;

import android.util.Log;

public class LogUtil {

    public static final String TAG = "MemberApp";
    /**
     * Compile-time constant checked by every method; setting it to false turns all of them into
     * no-ops, including the calls that pass their own tag.
     */
    public static final boolean ENABLE_LOG = true;

    /**
     * Tagless overloads all use TAG, so their output can be filtered in logcat by that single tag.
     */
    public static void v(String msg) {
        if (ENABLE_LOG) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (ENABLE_LOG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (ENABLE_LOG) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (ENABLE_LOG) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (ENABLE_LOG) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.v(TAG, msg, tr);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.d(TAG, msg, tr);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.i(TAG, msg, tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.w(TAG, msg, tr);
        }
    }

    /**
     * Tagged overloads bypass TAG entirely; only ENABLE_LOG still applies to them.
     */
    public static void v(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.e(tag, msg, tr);
        }
    }
}
