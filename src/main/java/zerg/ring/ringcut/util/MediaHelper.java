package zerg.ring.ringcut.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MediaHelper {
    /**
     * 专辑封面缓存
     */
    public static Map<Long, String> albumArtCache = new HashMap<>();

    private static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("mm:ss", Locale.getDefault());

    static {
        // 时长按UTC格式化，避免时区偏移影响分钟数
        TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 获取专辑封面
     *
     * @param context   Context
     * @param albumsId 专辑id
     * @return String
     */
    public static String getAlbumArtPath(Context context, long albumsId) {
        // A null art path is cached too, so albums without art are queried only once. The cache is
        // static, never cleared and unbounded.
        if (albumArtCache.containsKey(albumsId)) {
            return albumArtCache.get(albumsId);
        }
        String artPath = null;
        String[] cursorSelectColumns =
                new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART};
        Cursor cursor =
                context.getContentResolver().query(
                        Uri.parse("content://media/external/audio/albums/"
                                + Long.toString(albumsId)), cursorSelectColumns, null, null, null);
        // A null cursor returns null without caching, so the next call queries again.
        if (cursor == null)
            return artPath;
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToNext();
            artPath = cursor.getString(0);
        }
        albumArtCache.put(albumsId, artPath);
        cursor.close();
        return artPath;
    }

    /**
     * 把毫秒转换为:分:秒的格式
     */
    public static String formatDuration(int ms) {
        // The milliseconds are formatted as a UTC time, so mm is minute-of-hour and whole hours
        // go in front. For example, 83000 gives "01:23", and 3723000 (1 h 2 min 3 s) gives "1:02:03".
        return (ms >= 3600000 ? ms / 3600000 + ":" : "") + TIME_FORMATTER.format(ms);
    }
}
