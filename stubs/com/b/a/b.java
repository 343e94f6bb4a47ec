package com.b.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK that the screens report to; the SDK itself can't be had. It
 * takes the same calls (session start, page resume and pause, named events) and sends nothing.
 */
public class b {
    /** Scenario types of the SDK's session setup. */
    public enum a {
        E_UM_NORMAL
    }

    /** Session configuration: the app key and the channel. */
    public static class b_2 {
        public b_2(Context context, String appKey, String channel) {
        }
    }

    /** Sets the scenario type. */
    public static void a(Context context, a type) {
    }

    /** Starts a session with the given configuration. */
    public static void a(b_2 config) {
    }

    /** A screen was paused. */
    public static void a(Context context) {
    }

    /** A screen was resumed. */
    public static void b(Context context) {
    }

    /** A named event happened. */
    public static void a(Context context, String event) {
    }
}
