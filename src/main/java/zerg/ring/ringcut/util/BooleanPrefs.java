package zerg.ring.ringcut.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean型preference
 */

public class BooleanPrefs {

    /**
     * 设置boolean 的值
     *
     * @param con   Context
     * @param key   String
     * @param value boolean
     * @return boolean
     */
    public static boolean setBoolean(Context con, String key, boolean value) {
        // commit() writes synchronously and returns whether the write succeeded.
        SharedPreferences share = con.getSharedPreferences("sevenstarlottery",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        boolean isCommit = editor.commit();
        return isCommit;
    }

    /**
     * 读取boolean 的值
     *
     * @param con Context
     * @return boolean
     */
    public static boolean getBoolean(Context con, String key,
                                     boolean defaultValue) {
        // Must use the same file name as setBoolean, or the stored values are not found.
        SharedPreferences share = con.getSharedPreferences("sevenstarlottery",
                Context.MODE_MULTI_PROCESS);
        return share.getBoolean(key, defaultValue);
    }
}
