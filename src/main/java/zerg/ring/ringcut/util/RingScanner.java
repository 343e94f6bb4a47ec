/*
 * Builds the list of playable audio files from the device's MediaStore. loadAllRings queries every
 * external audio row and hands the cursor to collectRings. collectRings keeps readable, non-empty
 * files whose extension is accepted and whose estimated length is above zero. When the length
 * limit is on, it also requires a length above five seconds. Length is estimated from file size
 * and bitrate by estimateDuration and formatted by MediaHelper, and the result lists the most
 * recently modified file first.
 */
package zerg.ring.ringcut.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import zerg.ring.ringcut.bean.RingObject;

public class RingScanner {

    /**
     * 从MediaStore加载铃声
     */
    public static ArrayList<RingObject> loadAllRings(Context activity) {
        // A null projection returns every column. collectRings closes the cursor.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        return collectRings(activity, cursor);
    }

    /**
     * 从Cursor集合中取出有效的音频
     */
    public static ArrayList<RingObject> collectRings(Context context, Cursor cursor) {
        ArrayList<RingObject> rings = new ArrayList<>();
        // The extension check is case sensitive, so only all-lower or all-upper forms such as
        // "mp3" or "MP3" pass, and "Mp3" does not.
        ArrayList<String> validFormat = new ArrayList<>();
        validFormat.add("mp3");
        validFormat.add("wav");
        validFormat.add("aac");
        validFormat.add("amr");
        validFormat.add("MP3");
        validFormat.add("WAV");
        validFormat.add("AAC");
        validFormat.add("AMR");
        // A null cursor gives an empty list, and an empty cursor is still closed.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // 跳过的条目仍需移到下一行
                entry:
                try {
                    // Any exception while reading a row is swallowed, and only that row is
                    // skipped.
                    if (cursor != null) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (!TextUtils.isEmpty(path)) {
                            RingObject obj = new RingObject();
                            obj.id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Audio.Media._ID));
                            obj.path = path;
                            File file = new File(obj.path);
                            // The file must be readable and non-empty, and its path must contain a
                            // dot somewhere.
                            if (file != null && file.canRead() && file.length() != 0
                                    && file.getPath().contains(".")) {
                                obj.lasttime = file.lastModified();
                                String filename = file.getName();
                                // A dot only in a parent folder name lets a file without an
                                // extension through with its whole name and no format check.
                                if (filename.contains(".")){
                                    String ext = filename.
                                            substring(filename.
                                                    lastIndexOf(".") + 1, filename.length());
                                    if (validFormat.contains(ext)) {
                                        obj.name =  filename.substring(0, filename.lastIndexOf("."));
                                    } else {
                                        break entry;
                                    }
                                } else {
                                    obj.name = filename;
                                }
                                obj.singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                obj.ablumsId=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                // The duration comes from size and bitrate, not from a duration
                                // tag; a failed estimate gives 0, which formats as "00:00" and
                                // drops the row below.
                                long dur = estimateDuration(path);
                                obj.time = MediaHelper.formatDuration((int) dur);
                                if (TextUtils.isEmpty(obj.time) || obj.time.equals("00:00")) {
                                    break entry;
                                }
                                // The limit is on by default and then keeps only files longer than
                                // 5000 ms, so a file of exactly five seconds is left out.
                                if (LengthLimitPrefs.isLimitEnabled(context)) {
                                    if (dur > 5000) {
                                        rings.add(obj);
                                    }
                                } else {
                                    rings.add(obj);
                                }
                            }
                        }
                    }
                } catch (Exception e2) {

                }
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Later lastModified times come first, and equal times keep their scan order because
        // Collections.sort is stable.
        Collections.sort(rings, new Comparator() {

            public int compare(Object object1, Object object2) {
                return compareByLastTime((RingObject) object1,
                        (RingObject) object2);
            }

            public int compareByLastTime(RingObject ring1, RingObject ring2) {
                if (ring1.lasttime == ring2.lasttime) {
                    return 0;
                } else if (ring1.lasttime > ring2.lasttime) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return rings;
    }
    /**
     * Estimates the length in milliseconds as file size in bits over the bitrate tag in bits per
     * second, cut to whole seconds before scaling. For 480000 bytes at 128000 bps this gives
     * 3840000 / 128000 = 30 s, returned as 30000. A missing or unparsable bitrate, a zero bitrate
     * or any read error returns 0.
     */
    public static long estimateDuration(String path) {
        long rs = 0;
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try {

            retriever.setDataSource(path);
            File myFile=new File(path);
            long flen=myFile.length();
            String bitrate=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            long bitr=Long.parseLong(bitrate);
            rs=flen*8/bitr;
            rs=rs*1000;
        } catch (Exception e) {
        } finally {
            try {
                // release runs in finally so the retriever is freed after a failure too, and its
                // own errors are ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }

        return rs;
    }
    /**
     * Returns the duration tag as text in milliseconds, or "0" if opening the file throws; it can
     * be null when the file has no such tag.
     */
    public static String readDurationMetadata(String path) {
        String rs = "0";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {


            retriever.setDataSource(path);
            rs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return rs;
    }

}
