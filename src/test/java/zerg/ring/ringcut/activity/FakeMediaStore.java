package zerg.ring.ringcut.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zerg.ring.ringcut.bean.RingHolder;
import zerg.ring.ringcut.bean.RingObject;

/**
 * The phone's media store as the tests set it up: a row for each audio file, the rows the app
 * inserts, and each file's bitrate as the metadata retriever reads it.
 */
public class FakeMediaStore extends ContentProvider {
    static final List<ContentValues> rows = new ArrayList<>();

    static void install() {
        rows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * An audio file of ms milliseconds with its media store row.
     */
    static File audio(File dir, String name, int ms) throws IOException {
        return audio(dir, name, new byte[ms], ms);
    }

    /**
     * Writes bytes to dir/name with its media store row; the retriever reads ms of audio from it.
     */
    static File audio(File dir, String name, byte[] bytes, int ms) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "" + (bytes.length * 8000L / ms));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.ARTIST, "Singer");
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        rows.add(row);
        return file;
    }

    static List<String> names(List<RingObject> rings) {
        List<String> names = new ArrayList<>();
        for (RingObject ring : rings) {
            names.add(ring.name);
        }
        return names;
    }

    static RingHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return (RingHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * All rows for the audio table, one row for an item URI; no album has art.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID});
        String id = uri.getLastPathSegment();
        for (int i = 0; i < rows.size(); i++) {
            if (!uri.getPath().contains("albums") && (!TextUtils.isDigitsOnly(id) || id.equals("" + (i + 1)))) {
                cursor.addRow(new Object[]{i + 1, rows.get(i).get(MediaStore.Audio.Media.DATA), rows.get(i).get(MediaStore.Audio.Media.ARTIST), 0});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1).getAsString(MediaStore.Audio.Media.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
