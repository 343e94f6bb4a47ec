/*
 * Reads and writes the switch for the minimum-length filter, kept as a boolean preference that is
 * on by default.
 */
package zerg.ring.ringcut.util;

import android.content.Context;

public class LengthLimitPrefs {
    public static boolean isLimitEnabled(Context context) {
        return BooleanPrefs.getBoolean(context, "limitLengthTag", true);
    }
    public static void setLimitEnabled(Context context, Boolean limitEnabled) {
        BooleanPrefs.setBoolean(context, "limitLengthTag", limitEnabled);
    }
}
